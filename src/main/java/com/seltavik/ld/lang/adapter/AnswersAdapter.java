package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The score card's answers: one row per details entry "question|answer|true or false[|...]",
 * the answer in green when it was found and in red when it was missed. The picture games (10 and
 * 13) write "word|translation|picture|true or false|category", and their rows show the picture. In
 * Sound Champ (game 5) and Sound Dice (6) the second field is the word's audio file: the row says
 * right or wrong instead, and its button replays the word.
 */
public class AnswersAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> details;
    private final boolean pictureGame;
    private final String voicePath;
    private final boolean soundGame;
    private MediaPlayer player;

    public AnswersAdapter(Context context, ArrayList<String> details, int game, int category) {
        this.context = context;
        this.details = details;
        pictureGame = game == 10 || game == 13;
        voicePath = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
                .getString("extractionPath", "") + "voice/";
        soundGame = game == 5 || game == 6;
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public String getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_answer, parent, false);
        String[] fields = details.get(position).split("\\|");
        ((TextView) row.findViewById(R.id.tv_question)).setText((position + 1) + ". " + fields[0]);
        TextView answer = row.findViewById(R.id.tv_answer);
        answer.setText(fields.length > 1 ? fields[1] : "");
        int resultIndex = pictureGame ? 3 : 2;
        boolean right = fields.length > resultIndex && Boolean.parseBoolean(fields[resultIndex]);
        ImageView picture = row.findViewById(R.id.iv_picture);
        picture.setVisibility(pictureGame ? View.VISIBLE : View.GONE);
        if (pictureGame) {
            Picasso.get().load(new File(voicePath + fields[2])).into(picture, null);
        }
        answer.setTextColor(context.getResources().getColor(right ? R.color.right_answer : R.color.wrong_answer));
        View replay = row.findViewById(R.id.iv_audio);
        replay.setVisibility(soundGame ? View.VISIBLE : View.GONE);
        if (soundGame) {
            answer.setText(ActionBarHomeActivity.getLabels().get(right ? "lblAudioGameRightAnswer" : "lblAudioGameWrongButton"));
            replay.setOnClickListener(view -> play(fields[1]));
        }
        return row;
    }

    /** Plays the word's file, or says that the audio is missing. */
    private void play(String audioFile) {
        File file = new File(voicePath + audioFile);
        if (!file.isFile()) {
            ViewUtils.showAudioMissingDialog((Activity) context, context.getSharedPreferences(
                    "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("target_language_name", ""));
            return;
        }
        if (player != null) player.release();
        player = MediaPlayer.create(context, Uri.fromFile(file));
        if (player != null) player.start();
    }
}
