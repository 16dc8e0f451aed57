/*
 * Stand-in for CWAC MergeAdapter (not served by any registry here): a ListAdapter that shows its
 * pieces, adapters and single views, one after another in the order they were added. A piece can be
 * hidden with setActive; changes in a piece's data are passed on to the list.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Only addAdapter, addView and setActive are offered here; the library's MergeAdapter also has
 * addViews and implements SectionIndexer.
 */
public class MergeAdapter extends BaseAdapter {

    private static class Piece {
        final ListAdapter adapter;
        boolean active = true;

        Piece(ListAdapter adapter) {
            this.adapter = adapter;
        }
    }

    /** One view as a piece of its own: its only item is the view itself. */
    private static class ViewAdapter extends BaseAdapter {
        final View view;
        final boolean enabled;

        ViewAdapter(View view, boolean enabled) {
            this.view = view;
            this.enabled = enabled;
        }

        @Override public int getCount() { return 1; }
        @Override public Object getItem(int position) { return view; }
        @Override public long getItemId(int position) { return position; }
        @Override public boolean isEnabled(int position) { return enabled; }
        @Override public boolean areAllItemsEnabled() { return enabled; }
        @Override public View getView(int position, View convertView, ViewGroup parent) { return view; }
    }

    private final List<Piece> pieces = new ArrayList<Piece>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(adapter));
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        addView(view, false);
    }

    public void addView(View view, boolean enabled) {
        pieces.add(new Piece(new ViewAdapter(view, enabled)));
        notifyDataSetChanged();
    }

    public void setActive(ListAdapter adapter, boolean active) {
        for (Piece piece : pieces) {
            if (piece.adapter == adapter) {
                piece.active = active;
            }
        }
        notifyDataSetChanged();
    }

    public void setActive(View view, boolean active) {
        for (Piece piece : pieces) {
            if (piece.adapter instanceof ViewAdapter && ((ViewAdapter) piece.adapter).view == view) {
                piece.active = active;
            }
        }
        notifyDataSetChanged();
    }

    /** The active piece that holds position, with position made local to it in local[0]. */
    private Piece pieceAt(int position, int[] local) {
        for (Piece piece : pieces) {
            if (!piece.active) {
                continue;
            }
            int count = piece.adapter.getCount();
            if (position < count) {
                local[0] = position;
                return piece;
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("no row at " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : pieces) {
            if (piece.active) {
                count += piece.adapter.getCount();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] local = new int[1];
        return pieceAt(position, local).adapter.getItem(local[0]);
    }

    @Override
    public long getItemId(int position) {
        int[] local = new int[1];
        return pieceAt(position, local).adapter.getItemId(local[0]);
    }

    @Override
    public int getViewTypeCount() {
        int types = 0;
        for (Piece piece : pieces) {
            types += piece.adapter.getViewTypeCount();
        }
        return Math.max(types, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int[] local = new int[1];
        Piece found = pieceAt(position, local);
        int offset = 0;
        for (Piece piece : pieces) {
            if (piece == found) {
                break;
            }
            offset += piece.adapter.getViewTypeCount();
        }
        int type = found.adapter.getItemViewType(local[0]);
        return type < 0 ? type : offset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] local = new int[1];
        return pieceAt(position, local).adapter.isEnabled(local[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] local = new int[1];
        return pieceAt(position, local).adapter.getView(local[0], convertView, parent);
    }
}
