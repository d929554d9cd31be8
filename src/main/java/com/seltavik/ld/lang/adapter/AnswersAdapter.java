package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.ld.lang.german.R;

import java.util.ArrayList;

/**
 * The score card's answers: one row per details entry "question|answer|true or false[|...]",
 * the answer in green when it was found and in red when it was missed.
 */
public class AnswersAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> details;

    public AnswersAdapter(Context context, ArrayList<String> details, int game, int category) {
        this.context = context;
        this.details = details;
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
        boolean right = fields.length > 2 && Boolean.parseBoolean(fields[2]);
        answer.setTextColor(context.getResources().getColor(right ? R.color.right_answer : R.color.wrong_answer));
        return row;
    }
}
