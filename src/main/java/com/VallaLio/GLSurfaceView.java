package com.VallaLio;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the game's OpenGL view (layout game_ogl, used by TaterIni.StartGame
 * when Sprite.g_bUSE_OPENGL is set; nothing sets it). The OpenGL renderer is not
 * rebuilt: this is a plain TaterView and setRenderer() does nothing.
 */
public class GLSurfaceView extends TaterView
{
	public GLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setRenderer()
	{
	}
}
