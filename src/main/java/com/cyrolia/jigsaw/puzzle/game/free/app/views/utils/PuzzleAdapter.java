/*
 * Feeds a RecyclerView with the puzzles of the collection currently selected in the GameClass
 * singleton, plus one extra last row that runs a short rating questionnaire. Each puzzle row shows
 * a name, an author line, a thumbnail drawable looked up by name, an alternating background and a
 * star for full completion. The question row's text and buttons follow
 * preferences.ratingQuestions, which the row's click handlers move through states 0 to 7 before
 * rebinding it with notifyItemChanged. Puzzle picks and questionnaire results go to a listener
 * held in a static field, so the most recently built adapter's listener serves every holder.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.views.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrolia.jigsaw.puzzle.game.free.app.R;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.model.PuzzleHdr;
import com.cyrolia.jigsaw.puzzle.game.free.app.utils.Listeners;

public class PuzzleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static so the static ViewHolder can reach it as well; each new PuzzleAdapter overwrites it
     * for all existing holders.
     */
    private static Listeners.OnSelectPuzzleListener listener;
    /**
     * TYPE_QUESTION is returned only for the slot one past the last puzzle.
     */
    private final static int TYPE_NORMAL=0;
    private final static int TYPE_QUESTION=1;

    public PuzzleAdapter(Listeners.OnSelectPuzzleListener oListener){
        listener = oListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_NORMAL gets the questionnaire layout and holder.
        if (viewType==TYPE_NORMAL) {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.puzzle_layout, parent, false);
            return new ViewHolder(rowView);
        }else{
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.puzzle_questions, parent, false);
            return new ViewHolderQuestions(rowView);
        }
    }

    @Override
    public int getItemViewType(int position){
        // Positions equal to the puzzle count are one past the last puzzle. With 10 puzzles,
        // positions 0 to 9 are puzzles and 10 is the question row, which exists only while
        // getItemCount adds it.
        if (position==GameClass.getInstance().llistaPuzzles.getSelectedCollection().puzzles.size())
            return TYPE_QUESTION;
        else return TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The same index test as getItemViewType, so the holder cast below matches the layout
        // created for this position.
        if (position==GameClass.getInstance().llistaPuzzles.getSelectedCollection().puzzles.size()){
            ViewHolderQuestions mHolder = (ViewHolderQuestions)holder;
            // The row is counted only while this is not 7, so values 0 to 6 reach here and each
            // needs a RateQuestion_ string. getString throws Resources.NotFoundException when
            // getIdentifier finds no match and returns 0.
            int where=GameClass.getInstance().preferences.ratingQuestions;
            Context mainContext = mHolder.question.getContext();
            int resourceId = mainContext.getResources().getIdentifier("RateQuestion_"+where,"string", mainContext.getPackageName ());
            String questionString = mainContext.getResources().getString(resourceId);
            mHolder.question.setText(questionString);
            // States 0 to 2 are open questions; for state n the yes button gets RateButtonn_0 and
            // the no button RateButtonn_1.
            if (where==0){
                resourceId = mainContext.getResources().getIdentifier("RateButton0_0","string", mainContext.getPackageName ());
                String yesString = mainContext.getResources().getString(resourceId);
                resourceId = mainContext.getResources().getIdentifier("RateButton0_1","string", mainContext.getPackageName ());
                String noString = mainContext.getResources().getString(resourceId);
                mHolder.buttonYes.setText(yesString);
                mHolder.buttonNo.setText(noString);
            }else if (where==1){
                resourceId = mainContext.getResources().getIdentifier("RateButton1_0","string", mainContext.getPackageName ());
                String yesString = mainContext.getResources().getString(resourceId);
                resourceId = mainContext.getResources().getIdentifier("RateButton1_1","string", mainContext.getPackageName ());
                String noString = mainContext.getResources().getString(resourceId);
                mHolder.buttonYes.setText(yesString);
                mHolder.buttonNo.setText(noString);
            }else if (where==2){
                resourceId = mainContext.getResources().getIdentifier("RateButton2_0","string", mainContext.getPackageName ());
                String yesString = mainContext.getResources().getString(resourceId);
                resourceId = mainContext.getResources().getIdentifier("RateButton2_1","string", mainContext.getPackageName ());
                String noString = mainContext.getResources().getString(resourceId);
                mHolder.buttonYes.setText(yesString);
                mHolder.buttonNo.setText(noString);
            }else{
                // Dont show the buttons, only the big view as a button
                mHolder.buttonYes.setVisibility(View.INVISIBLE);
                mHolder.buttonNo.setVisibility(View.INVISIBLE);
            }
            // Uses the puzzle count, which is this row's own position, so the alternation
            // continues. With 4 puzzles the row sits at even position 4 and gets the lighter
            // color, like rows 0 and 2.
            if ((GameClass.getInstance().llistaPuzzles.getSelectedCollection().puzzles.size()%2)==0)
                mHolder.mSuperView.setBackgroundColor(Color.rgb(246,253,255));
            else
                mHolder.mSuperView.setBackgroundColor(Color.rgb(225,246,253));

            // Stops here so the puzzle-row cast and binding below never run on a question holder.
            return;
        }

        // --------------This is only for the normal holders
        ViewHolder mHolder = (ViewHolder) holder;
        Context mainContext = mHolder.mNameView.getContext();
        PuzzleHdr puzzle = GameClass.getInstance().llistaPuzzles.getSelectedCollection().puzzles.get(position);

        mHolder.mNameView.setText(puzzle.name);
        String authorName = mainContext.getResources().getString(R.string.by)+" "+puzzle.author;
        mHolder.mAuthorView.setText(authorName);


        // The thumbnail is found by name: imgFile in lower case plus "little", so "Forest" looks
        // up the drawable forestlittle.
        int resourceId = mainContext.getResources().getIdentifier(puzzle.imgFile.toLowerCase()+"little","drawable", mainContext.getPackageName ());
        mHolder.mImageView.setImageResource(resourceId);

        // Even positions get the lighter tint and odd ones the darker tint, the same pair the
        // question row uses.
        if ((position%2)==0)
            mHolder.mSuperView.setBackgroundColor(Color.rgb(246,253,255));
        else
            mHolder.mSuperView.setBackgroundColor(Color.rgb(225,246,253));

        // estrella2 only when millorCompletat is exactly 100, otherwise estrella1. Both branches
        // set an image because recycled holders would otherwise keep the previous puzzle's star.
        if (puzzle.millorCompletat==100) {
            mHolder.mStarView.setImageResource(R.drawable.estrella2);
        }else{
            mHolder.mStarView.setImageResource(R.drawable.estrella1);
        }
        mHolder.mStarView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // 7 marks the questionnaire as finished; any other value reserves one more slot for the
        // question row.
        if (GameClass.getInstance().preferences.ratingQuestions!=7) return GameClass.getInstance().llistaPuzzles.getSelectedCollection().puzzles.size()+1;
        return GameClass.getInstance().llistaPuzzles.getSelectedCollection().puzzles.size();
    }

    /**
     * Not static, so its listeners can call PuzzleAdapter.this.notifyItemChanged on the enclosing
     * adapter.
     */
    public class ViewHolderQuestions extends RecyclerView.ViewHolder{
        public final View mSuperView;
        public final TextView question;
        public final Button buttonYes;
        public final Button buttonNo;

        public ViewHolderQuestions(@NonNull View itemView) {
            super(itemView);
            mSuperView = itemView.findViewById(R.id.ratingMainView);
            question = itemView.findViewById(R.id.messageLabel);
            buttonYes = itemView.findViewById(R.id.rateYesButton);
            buttonNo = itemView.findViewById(R.id.rateNoButton);

            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Yes moves 0 to 1, 1 to 3 and calls onRate, 2 to 5 and calls onMessage. Other
                    // states are left unchanged, but the row is still rebound.
                    int where = GameClass.getInstance().preferences.ratingQuestions;
                    if (where ==0){
                        GameClass.getInstance().preferences.ratingQuestions=1;
                    }else if(where ==1){
                        GameClass.getInstance().preferences.ratingQuestions=3;
                        listener.onRate();
                    }else if(where ==2){
                        GameClass.getInstance().preferences.ratingQuestions=5;
                        listener.onMessage();
                    }
                    // Rebinding makes onBindViewHolder show the question and button labels for the
                    // new state.
                    PuzzleAdapter.this.notifyItemChanged(getAdapterPosition());
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No moves 0 to 2, 1 to 4 and 2 to 6 without calling the listener. States 3 to
                    // 6 all end up at a closing message tapped through the whole row.
                    int where = GameClass.getInstance().preferences.ratingQuestions;
                    if (where ==0){
                        GameClass.getInstance().preferences.ratingQuestions=2;
                    }else if(where ==1){
                        GameClass.getInstance().preferences.ratingQuestions=4;
                    }else if(where ==2){
                        GameClass.getInstance().preferences.ratingQuestions=6;
                    }
                    PuzzleAdapter.this.notifyItemChanged(getAdapterPosition());
                }
            });

            mSuperView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only acts once one of the questions has been answered
                    int where = GameClass.getInstance().preferences.ratingQuestions;
                    // Taps on the row background are ignored while a question is still open
                    // (states 0 to 2).
                    if (where ==3 || where ==4 || where ==5 || where ==6){
                        // After this, getItemCount stops counting the question row.
                        GameClass.getInstance().preferences.ratingQuestions=7; // DONT SHOW MESSAGE ANYMORE
                        listener.onFinishQuestions();
                    }

                }
            });
        }
    }

    /**
     * Static, so it can use only static members of the adapter, such as the shared listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        public final View mSuperView;
        public final TextView mNameView;
        public final TextView mAuthorView;
        public final ImageView mImageView;
        public final ImageView mStarView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mSuperView = itemView.findViewById(R.id.puzzle_SuperViewId);
            mNameView = itemView.findViewById(R.id.puzzle_NameId);
            mAuthorView = itemView.findViewById(R.id.puzzle_AuthorId);
            mImageView = itemView.findViewById(R.id.puzzle_ImageViewId);
            mStarView = itemView.findViewById(R.id.puzzle_StarId);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The question row is always last, so a puzzle row's adapter position is also
                    // its index in the selected collection's puzzles list.
                    int pos = getAdapterPosition();
                    listener.onSelect(pos);
                }
            });
        }
    }

}
