/*
 * Empty activity base that only extends UViewRenderFragmentActivity.
 */
package com.lanratra.android.family.ui.activity;

public abstract class UViewRenderActivity extends UViewRenderFragmentActivity
{
    
}
