/*
 * Builds the instructions screen from its layout and fills the text view with the instructions
 * string. Each "SPACE" marker in that string is replaced with the system line separator. The ad is
 * docked at the bottom centre, sized to its content.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrolia.jigsaw.puzzle.game.free.app.R;

public class ViewInstruccions extends GameView {
	public void entrar(ViewGroup topViewGroup, Context context) {
		LayoutInflater inflate = LayoutInflater.from(context);
		View view = inflate.inflate(R.layout.screen_instructions, topViewGroup, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The inflated layout fills the whole top group.
		topViewGroup.addView(view,lp);
		
		TextView textView = view.findViewById(R.id.instructions_TextViewId);
		// Appending "" turns the CharSequence into a plain String, so any styling spans in the
		// resource are dropped before the replacement.
		String text = context.getText(R.string.instructions_text) + "";
		// replaceAll takes a regex, and "SPACE" has no special characters, so each literal
		// occurrence becomes a line break.
		text = text.replaceAll("SPACE",System.getProperty("line.separator"));
		textView.setText(text);
		
		Button buttonBack = view.findViewById(R.id.options_BackButtonId);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void addAds(ViewGroup topViewGroup, View ad) {
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		topViewGroup.addView(ad, params3);
	}
}
