/*
 * Renders the rows of a rounded-corner list, where each row is backed by a HashMap holding a
 * ListItemState under "state" and a type code under "type". isEnabled and getView both read that
 * state. Enable rows are clickable, Disable and Select rows are not, and getView styles the
 * caption and lock icon to match. The settings icon in each row passes its position and map to the
 * registered OnItemSettingsListener. setOnItemSettingsListener also supplies the Context that
 * getView uses for colours, so it must be called before any row is drawn.
 */
package com.dji.gimbal.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.skypedialibrary.RoundCornerListAdapter;
import com.dji.gimbal.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BltMgrListAdapter extends RoundCornerListAdapter {
    /**
     * Set only by setOnItemSettingsListener; the constructor leaves it null.
     */
    Context mContext;

    public BltMgrListAdapter(Context context,
                             List<? extends Map<String, ?>> data, int resource,
                             String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public boolean isEnabled(int position) {
        Object object = getItem(position);
        if (!(object instanceof HashMap)) {
            return false;
        }
        @SuppressWarnings("unchecked")
        HashMap<String, Object> data = (HashMap<String, Object>) object;
        // The map must hold a non-null ListItemState here, because switching on null throws
        // NullPointerException.
        ListItemState state = (ListItemState) data.get("state");
        switch (state) {
            case Disable:
                return false;
            case Select:
                return false;
            case Enable:
                return true;
            default:
                break;
        }
        return true;
    }

    public interface OnItemSettingsListener {
        public void OnSetting(int pos, HashMap<String, Object> item);
    }

    public enum ListItemState {
        Disable, Enable, Select
    }

    /**
     * No-op default, so clicks on the settings icon before a listener is registered do nothing
     * instead of failing.
     */
    private OnItemSettingsListener mSetting = new OnItemSettingsListener() {

        @Override
        public void OnSetting(int pos, HashMap<String, Object> item) {
        }
    };

    public void setOnItemSettingsListener(OnItemSettingsListener listener,
                                          Context c) {
        mSetting = listener;
        mContext = c;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // super.getView binds the map's values into the row first, so the caption read below
        // already holds the bound text.
        View view = super.getView(pos, convertView, parent);
        Object object = getItem(pos);
        if (!(object instanceof HashMap)) {
            return null;
        }
        final HashMap<String, Object> data = (HashMap<String, Object>) object;
        // Final copies let the click listener capture this row's position and map.
        final int position = pos;

        ImageView locker = (ImageView) view
                .findViewById(R.id.blt_mgr_el_locker);
        ImageView setting = (ImageView) view
                .findViewById(R.id.blt_mgr_el_setting);
        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSetting.OnSetting(position, data);
            }
        });
        TextView caption = (TextView) view.findViewById(R.id.blt_mgr_el_caption);
        ListItemState state = (ListItemState) data.get("state");
        String type = data.get("type").toString();
        String txt = caption.getText().toString();
        // A caption equal to one of the three "New" labels keeps its text. Any other caption gets
        // a model prefix chosen by type: "8", "9" and "10" each select one prefix, and other types
        // leave the caption as it is. For example, type "9" with caption "A1" becomes the second
        // prefix followed by "A1".
        if (!txt.equals("Ronin16:New")
                && !txt.equals("RoninM:New")
                && !txt.equals("RoninMX:New")) {
            Log.i("BltMgrListAdapter", "test");
            if (type.equals("8")) {
                txt = "Ronin16:" + txt;
            } else if (type.equals("9")) {
                txt = "RoninM:" + txt;
            } else if (type.equals("10")) {
                txt = "RoninMX:" + txt;
            }
        }

        Log.i("BltMgrListAdapter", String.format(Locale.getDefault(), "name: %s | state: %s | mType : %s", txt, state.toString(), type));
        caption.setText(txt);

        // Select marks the lock icon and shows bold italic in the secondary text colour. Enable
        // shows bold black and Disable shows normal black, and both clear the lock.
        switch (state) {
            case Disable:
                locker.setSelected(false);
                caption.setTextColor(mContext.getResources().getColor(
                        R.color.black));
                caption.setTypeface(null, Typeface.NORMAL);
                break;
            case Select:
                caption.setTextColor(mContext.getResources().getColor(
                        R.color.more_second_text_color));
                caption.setTypeface(null, Typeface.BOLD_ITALIC);
                locker.setSelected(true);
                break;
            case Enable:
                locker.setSelected(false);
                caption.setTextColor(mContext.getResources().getColor(
                        R.color.black));
                caption.setTypeface(null, Typeface.BOLD);
                break;
        }

        return view;
    }
}
