package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.EditText;

// Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: a GLSurfaceView without a renderer
// that a layout can inflate and that keeps the text field it is given.
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private EditText mTextField;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextField(EditText textField) {
		mTextField = textField;
	}
}
