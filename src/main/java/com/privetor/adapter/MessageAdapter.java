/*
 * Binds MessageInfo rows, plus an optional trailing footer, in a RecyclerView whose rows can swipe
 * open a delete button. messages and selectedPositions are shared state: clear empties both and
 * addMessages appends. Tick boxes and row taps update selectedPositions and tell selectionListener
 * whether every message is ticked. Outside select mode a tap marks the message read and hands it
 * to MessageDispatcher; delete goes to the activity with the row's current adapter position. The
 * footer exists only after both enableFooter and setShowRecentTip(true).
 */
package com.privetor.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.privetor.component.BooleanListener;
import com.privetor.component.swipe.SwipeLayout;
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter;
import com.privetor.data.MessageInfo;
import com.ralrevel.toc.module.message.MessageDispatcher;
import com.ralrevel.toc.module.message.MessageListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of the message centre. A row opens its message; swiping it reveals delete. In
 * select mode each row shows a tick box and the selection listener hears whether all are ticked.
 * An optional footer says that only recent messages are kept.
 */
public class MessageAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final MessageListActivity activity;
    private final List<MessageInfo> messages = new ArrayList<>();
    /**
     * Adapter positions of ticked rows, not message ids; clear() and setSelectMode(false) are the
     * only places that empty it.
     */
    private final List<Integer> selectedPositions = new ArrayList<>();
    private BooleanListener selectionListener;
    private View.OnClickListener itemClickListener;
    private boolean selectMode;
    private boolean deletable;
    /**
     * On by default; even when it is on, rows cannot swipe while selectMode is set.
     */
    private boolean swipeAllowed = true;
    private boolean footerEnabled;
    private boolean showRecentTip;

    public MessageAdapter(MessageListActivity activity) {
        this.activity = activity;
    }

    public List<MessageInfo> getMessages() {
        return messages;
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public void clear() {
        messages.clear();
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public void addMessages(List<MessageInfo> list) {
        messages.addAll(list);
        notifyDataSetChanged();
    }

    public void setSelectionListener(BooleanListener listener) {
        selectionListener = listener;
    }

    /** Also told of a tap on any row, after the row's own action. */
    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Leaving select mode drops the selection, while entering keeps it. There is no notify
        // here, so rows show or hide tick boxes when they are next bound.
        if (!selectMode) {
            selectedPositions.clear();
        }
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setSwipeAllowed(boolean swipeAllowed) {
        this.swipeAllowed = swipeAllowed;
    }

    /** The list has no header row. */
    public void hideHeader() {
    }

    /** The empty state is shown by the screen, not by a row. */
    public void hideEmpty() {
    }

    public void enableFooter() {
        footerEnabled = true;
    }

    public void setShowRecentTip(boolean show) {
        // Notifies because toggling the tip adds or removes the footer row and so changes
        // getItemCount.
        showRecentTip = show;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        // Both flags are needed: enableFooter alone adds no row, and neither does
        // setShowRecentTip(true) alone.
        return footerEnabled && showRecentTip;
    }

    @Override
    public int getItemCount() {
        // Example: 5 messages with the footer give 6 items, with the footer at position 5.
        return messages.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past messages.size() is the footer, which can only be the last
        // item.
        return position < messages.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.sl_message_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView tip = new TextView(parent.getContext());
            tip.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 12dp of padding on each side; at density 3.0 this is 36px.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            tip.setPadding(padding, padding, padding, padding);
            tip.setGravity(android.view.Gravity.CENTER);
            tip.setTextColor(0xFF999999);
            tip.setText("仅显示最近的消息");
            return new FooterHolder(tip);
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is fully built in onCreateViewHolder, so binding it does nothing.
        if (!(holder instanceof ViewHolder)) {
            return;
        }
        final ViewHolder vh = (ViewHolder) holder;
        final MessageInfo info = messages.get(position);
        vh.title.setText(info.title);
        // Content is parsed as HTML; null content shows empty text.
        vh.content.setText(info.content == null ? "" : Html.fromHtml(info.content));
        vh.time.setText(info.dateString);
        // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows line up.
        vh.unread.setVisibility(info.isNew ? View.VISIBLE : View.INVISIBLE);
        vh.swipeLayout.setSwipeEnabled(swipeAllowed && !selectMode);
        // The old listener is detached before setChecked; otherwise a recycled row would change
        // selectedPositions for the position it showed before.
        vh.cb.setOnCheckedChangeListener(null);
        vh.cb.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        vh.cb.setChecked(selectedPositions.contains(position));
        vh.cb.setOnCheckedChangeListener((button, checked) -> {
            // Reads the holder's position at tap time rather than the bound position, which may be
            // stale after items move.
            int pos = vh.getAdapterPosition();
            if (checked && !selectedPositions.contains(pos)) {
                selectedPositions.add(pos);
            } else if (!checked) {
                // Integer.valueOf selects remove(Object), which deletes the value pos rather than
                // the entry at index pos.
                selectedPositions.remove(Integer.valueOf(pos));
            }
            if (selectionListener != null) {
                // Reports true only when a non-empty list is fully ticked: 4 messages with 4 ticks
                // give true, and 0 messages always give false.
                selectionListener.onChanged(!messages.isEmpty() && selectedPositions.size() == messages.size());
            }
        });
        vh.surface.setOnClickListener(v -> {
            if (selectMode) {
                // Toggling the tick box routes the tap through its listener above, so the
                // selection and the all-ticked callback are handled in one place.
                vh.cb.setChecked(!vh.cb.isChecked());
                return;
            }
            // The read flag is changed on the shared MessageInfo object, so it stays cleared when
            // the row is bound again without a notify.
            info.isNew = false;
            vh.unread.setVisibility(View.INVISIBLE);
            MessageDispatcher.dispatch(activity, info);
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        });
        // Uses the adapter position at tap time, the same way the tick box listener does.
        vh.delete.setOnClickListener(v -> activity.deleteMessage("-1", info.id, vh.getAdapterPosition()));
    }

    /** A message row: its swipe layout and tick box, and the texts. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final SwipeLayout swipeLayout;
        public final CheckBox cb;
        final View surface;
        final View unread;
        final TextView title;
        final TextView content;
        final TextView time;
        final TextView delete;

        ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.sl_message_item);
            cb = itemView.findViewById(R.id.cb_message_select);
            surface = itemView.findViewById(R.id.ll_message_surface);
            unread = itemView.findViewById(R.id.v_message_unread);
            title = itemView.findViewById(R.id.tv_message_title);
            content = itemView.findViewById(R.id.tv_message_content);
            time = itemView.findViewById(R.id.tv_message_time);
            delete = itemView.findViewById(R.id.tv_message_delete);
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
