/*
 * Empty class with no fields or methods; its instances carry no data.
 */
package com.lanratra.android.family.persist;

public class InfoIndexCurrItem {
	
}
