package com.jallafen.android.common.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Base of a screen's data source: it tracks its requests in bit masks, tells its delegate about
 * them, and serves the sections it builds to a StickyListHeadersListView. A section is a map with
 * an optional "header" and a "rows" list; each header and row names its view class under "type".
 */
public abstract class ScreenDataSourceAdapter extends BaseAdapter implements StickyListHeadersListView.OnHeaderClickListener {

    public interface ScreenDataSourceDelegate {
        void requestStarted(String key);
        void dataUpdated(String key);
        void requestResolved(String key);
    }

    public interface SelectionDelegate {
        void toggleSectionVisibility(Long sectionIndex);
    }

    /**
     * A view that a header or row names: made through its Context constructor and handed its map.
     */
    public interface CellView {
        void setData(Map<String, Object> data);
    }

    protected Context context;
    protected ScreenDataSourceDelegate delegate;
    protected SelectionDelegate selectionDelegate;
    protected List<Map<String, Object>> sections = new ArrayList<Map<String, Object>>();
    protected int loading;
    protected int loaded;
    protected int failed;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable generateViewModelRunnable = new Runnable() {
        public void run() {
            generateViewModelDebounced();
        }
    };

    public ScreenDataSourceAdapter(Context context, ScreenDataSourceDelegate delegate, SelectionDelegate selectionDelegate) {
        this.context = context;
        this.delegate = delegate;
        this.selectionDelegate = selectionDelegate;
    }

    public abstract void requestData();

    public abstract Boolean canShowData();

    protected abstract void generateViewModelDebounced();

    /**
     * Runs generateViewModelDebounced once on the main looper after the calls of the moment have
     * settled; a pending run is dropped for the new one.
     */
    protected void generateViewModel() {
        handler.removeCallbacks(generateViewModelRunnable);
        handler.postDelayed(generateViewModelRunnable, 50);
    }

    public boolean isLoading(int mask) {
        return (loading & mask) != 0;
    }

    public void setLoading(int mask) {
        loading |= mask;
    }

    public void clearLoading(int mask) {
        loading &= ~mask;
    }

    public void setLoaded(int mask) {
        loaded |= mask;
    }

    public void clearLoaded(int mask) {
        loaded &= ~mask;
    }

    public void setFailed(int mask) {
        failed |= mask;
    }

    public void clearFailed(int mask) {
        failed &= ~mask;
    }

    protected void notifyDelegateRequestStarted(String key) {
        if (delegate != null) {
            delegate.requestStarted(key);
        }
    }

    protected void notifyDelegateDataUpdated(String key) {
        if (delegate != null) {
            delegate.dataUpdated(key);
        }
    }

    protected void notifyDelegateRequestResolved(String key) {
        if (delegate != null) {
            delegate.requestResolved(key);
        }
    }

    private List<Map<String, Object>> rows(int section) {
        return (List<Map<String, Object>>) sections.get(section).get("rows");
    }

    private Map<String, Object> header(int section) {
        return (Map<String, Object>) sections.get(section).get("header");
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            count += rows(i).size();
        }
        return count;
    }

    /**
     * The index of the position's section.
     */
    public long getHeaderId(int position) {
        int section = 0;
        while (position >= rows(section).size()) {
            position -= rows(section).size();
            section++;
        }
        return section;
    }

    @Override
    public Object getItem(int position) {
        int section = (int) getHeaderId(position);
        for (int i = 0; i < section; i++) {
            position -= rows(i).size();
        }
        return rows(section).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The rows of a section whose header says expanded false are drawn empty.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> header = header((int) getHeaderId(position));
        if (header != null && Boolean.FALSE.equals(header.get("expanded"))) {
            return emptyView(convertView);
        }
        return cellView((Map<String, Object>) getItem(position), convertView);
    }

    /**
     * An empty view for a section without a header: the list refuses null.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> header = header((int) getHeaderId(position));
        return header == null ? emptyView(convertView) : cellView(header, convertView);
    }

    private View emptyView(View convertView) {
        return convertView != null && convertView.getClass() == View.class ? convertView : new View(context);
    }

    private View cellView(Map<String, Object> data, View convertView) {
        Class<?> type = (Class<?>) data.get("type");
        View view = convertView;
        try {
            if (view == null || view.getClass() != type) {
                view = (View) type.getConstructor(Context.class).newInstance(context);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ((CellView) view).setData(data);
        return view;
    }

    /**
     * A header whose "tap" is action "toggle" on type "section" toggles the section its "value"
     * names.
     */
    @Override
    public void onHeaderClick(StickyListHeadersListView listView, View headerView, int itemPosition, long headerId, boolean currentlySticky) {
        Map<String, Object> header = header((int) headerId);
        Map<String, Object> tap = header == null ? null : (Map<String, Object>) header.get("tap");
        if (tap != null && "toggle".equals(tap.get("action")) && "section".equals(tap.get("type")) && selectionDelegate != null) {
            selectionDelegate.toggleSectionVisibility(Long.valueOf((String) tap.get("value")));
        }
    }
}
