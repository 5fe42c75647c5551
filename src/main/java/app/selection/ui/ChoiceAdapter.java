package app.selection.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.widget.decor.RoundRectDrawable;
import zendevex.zendevex.R;

/**
 * Cells of the colour grid: the first cell stands for "no colour chosen" and shows only the
 * themed outline, the others show the palette colours in order.
 */
public final class ChoiceAdapter extends BaseAdapter {
    /**
     * Must be set before the adapter is used, since getCount reads its length.
     */
    public int[] colors;

    @Override
    public int getCount() {
        return colors.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // Cell 0 gives null. With three colours, cells 1 to 3 give colors[0] to colors[2].
        return position == 0 ? null : Integer.valueOf(colors[position - 1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a SquareView is reused. Any other convertView is replaced by a new cell.
        SquareView cell = convertView instanceof SquareView ? (SquareView) convertView : new SquareView(parent.getContext(), 0);
        // A new drawable each time, so a theme change (notifyDataSetInvalidated) repaints the outline.
        if (position == 0) {
            cell.setBackground(new RoundRectDrawable());
        } else {
            int color = colors[position - 1];
            cell.setBackground(new RoundRectDrawable(parent.getResources().getDimension(R.dimen.outline_corner_radius), color, color));
        }
        return cell;
    }
}
