/*
 * Empty base that extends ViewRenderFragmentActivity with nothing added.
 */
package com.lanratra.android.family.ui.activity;

import cc.zuv.android.ui.ViewRenderFragmentActivity;

public abstract class UViewRenderFragmentActivity extends ViewRenderFragmentActivity
{
    
}
