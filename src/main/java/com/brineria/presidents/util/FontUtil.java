/*
 * Gives shared text styling: a typeface loaded anew from an asset on each call, and white text.
 */
package com.brineria.presidents.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

public class FontUtil {
	
	public static Typeface getTypeFace(Context ctx){				
		return Typeface.createFromAsset(ctx.getAssets(), "whateverittakes.ttf");		
	}
	
	public static int getTextColor(){				
		return Color.WHITE;		
	}
}
