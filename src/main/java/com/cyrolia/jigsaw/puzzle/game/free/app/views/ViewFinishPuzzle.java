/*
 * Builds the end-of-puzzle screen from the finish layout and shows the selected puzzle's elapsed
 * time. If snapshot.jpg exists in external storage, it shows that image and wires the share button
 * to send a share intent carrying the image and a text. Otherwise it removes both the image and
 * the share button. The exit button finishes the hosting activity.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrolia.jigsaw.puzzle.game.free.app.R;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.Constants;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.model.PuzzleHdr;

import java.io.File;

public class ViewFinishPuzzle extends GameView {
	
	/**
	 * Content URI for the snapshot. It is set on each entry and used to grant and revoke access in
	 * the share click.
	 */
	private Uri attachFileUri;
	
	public void entrar(ViewGroup topViewGroup, Context context) {
		LayoutInflater inflate = LayoutInflater.from(context);
		View view = inflate.inflate(R.layout.screen_finishpuzzle, topViewGroup, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		topViewGroup.addView(view,lp);

		attachFileUri = Uri.parse("content://com.cyrolia.puzzlemannew.fileprovider/jigsaws/snapshot.jpg");
		
		// Takes the selected puzzle from the game singleton; its tempsActual is formatted by
		// Constants.getTimeStr for the time label.
		PuzzleHdr p = GameClass.getInstance().llistaPuzzles.selectedPuzzle;
		
		((TextView)view.findViewById(R.id.finishpuzzle_TimeTextId)).setText(Constants.getTimeStr(p.tempsActual));
		
        // The image and the share button depend on this file; the same path is built again for
        // decoding and for the attached stream.
        File file = new File(Environment.getExternalStorageDirectory()+"/snapshot.jpg");
        final Button buttonShare = view.findViewById(R.id.finishpuzzle_ShareButtonId);
        // The top group's context must be an Activity or this cast throws; both click handlers use
        // it.
        final Activity activity = (Activity)topViewGroup.getContext();
        
        if(file.exists()){
        	ImageView image = view.findViewById(R.id.finalImageId);
            image.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/snapshot.jpg"));
            
            buttonShare.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Grants read and write on the content URI before the share starts and revokes
                    // them just after startActivityForResult returns.
                    v.getContext().grantUriPermission("com.cyrolia.puzzlemannew", attachFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_SUBJECT, "Jigsaw Puzzle Game");
                    String texte = v.getContext().getResources().getString(R.string.check)+"\n http://play.google.com/store/apps/details?id=com.cyrolia.jigsaw.puzzle.game.free.app";
                    share.putExtra(Intent.EXTRA_TEXT, texte);
                    // The attached stream is a file URI built from the storage path, not
                    // attachFileUri.
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/snapshot.jpg")));
                    share.setType("image/*");
                    // Uses request code 3; ViewController.onActivityResult returns false for any
                    // code.
                    activity.startActivityForResult(share, 3);                    
                    v.getContext().revokeUriPermission(attachFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            });
        }
        else{
        	((ImageView)view.findViewById(R.id.finalImageId)).setVisibility(View.GONE);
        	// Without a snapshot, both the image and the share button are removed from the layout.
        	buttonShare.setVisibility(View.GONE);
        }
        
		((Button)view.findViewById(R.id.finishpuzzle_ExitButtonId)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Exit finishes the hosting activity instead of switching to another screen id.
				activity.finish();
			}
		});
	}
	
	/**
	 * Docks the ad at the bottom centre of the top group, sized to its content.
	 */
	@Override
	public void addAds(ViewGroup topViewGroup, View ad) {
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		topViewGroup.addView(ad, params3);
	}
}
