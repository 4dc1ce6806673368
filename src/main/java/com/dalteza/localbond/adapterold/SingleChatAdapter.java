/*
 * Lists PlaceDetails chat entries as rows showing a name and a vicinity, using recent_list with
 * its distance view hidden. getView reuses any row the list passes back and inflates one only when
 * none is offered, then fills it through the holder kept in the view's tag. updateHistory replaces
 * the list reference and triggers a redraw.
 */
package com.dalteza.localbond.adapterold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalteza.localbond.R;
import com.dalteza.localbond.categories.model.PlaceDetails;

import java.util.List;

public class SingleChatAdapter extends BaseAdapter {

    private Context context;
    private List<PlaceDetails> chatHistory;

    public SingleChatAdapter(Context context, List<PlaceDetails> chatHistory) {
        this.context = context;
        this.chatHistory = chatHistory;
    }

    public void updateHistory(List<PlaceDetails> chatlist) {
        this.chatHistory = chatlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatHistory.size();
    }

    @Override
    public Object getItem(int i) {
        return chatHistory.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private View getConvertView() {

        View v = LayoutInflater.from(context).inflate(R.layout.recent_list, null);

        ViewHolder holder = new ViewHolder();

        // The distance view is hidden once, at inflation. A reused row keeps this state, so it
        // does not need to be hidden again on each fill.
        View dis = v.findViewById(R.id.distance);
        dis.setVisibility(View.GONE);

        holder.name = (TextView) v.findViewById(R.id.from);
        holder.vicinity = (TextView) v.findViewById(R.id.to);

        v.setTag(holder);

        return v;

    }

    private void updateView(int index, ViewHolder holder) {


        holder.vicinity.setText(chatHistory.get(index).getVicinity());
        holder.name.setText(chatHistory.get(index).getName());


    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View v = view;
        ViewHolder holder;

        // A null view means no row is available for reuse, so a new one is inflated and tagged
        // before the fill step reads its holder.
        if (v == null) {
            v = getConvertView();
        }
        holder = (ViewHolder) v.getTag();
        updateView(i, holder);
        return v;
    }

    private class ViewHolder {
        TextView vicinity;
        TextView name;
    }

}
