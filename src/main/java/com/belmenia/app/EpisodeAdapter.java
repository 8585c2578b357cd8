package com.belmenia.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenia.app.data.PlayUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Episode chips: one label per episode, the selected one marked (View.setSelected), taps reported by position.
 */
public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnEpisodeClickListener {
        void onEpisodeClick(int position, PlayUrl item);
    }

    private final List<String> labels = new ArrayList<>();
    private final List<PlayUrl> episodes = new ArrayList<>();
    private final int itemLayout;
    private OnItemClickListener itemClickListener;
    private OnEpisodeClickListener episodeClickListener;
    private int selectedPosition = -1;

    public EpisodeAdapter(List<String> labels, int itemLayout, OnItemClickListener listener) {
        this.labels.addAll(labels);
        this.itemLayout = itemLayout;
        this.itemClickListener = listener;
    }

    public EpisodeAdapter(List<PlayUrl> episodes, List<String> labels) {
        this.episodes.addAll(episodes);
        this.labels.addAll(labels);
        this.itemLayout = R.layout.item_episode_grid;
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        this.episodeClickListener = listener;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) notifyItemChanged(old);
        if (position >= 0) notifyItemChanged(position);
    }

    /** Takes copies: callers hand in lists they go on changing. */
    public void updateData(List<PlayUrl> newEpisodes, List<String> newLabels) {
        List<PlayUrl> e = new ArrayList<>(newEpisodes);
        List<String> l = new ArrayList<>(newLabels);
        episodes.clear();
        episodes.addAll(e);
        labels.clear();
        labels.addAll(l);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.label.setText(labels.get(position));
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            if (itemClickListener != null) itemClickListener.onItemClick(pos);
            if (episodeClickListener != null && pos < episodes.size()) episodeClickListener.onEpisodeClick(pos, episodes.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView label;

        Holder(View itemView) {
            super(itemView);
            // In each episode layout the label is the root itself.
            label = itemView.findViewById(R.id.tv_episode_name);
        }
    }
}
