/*
 * Builds two horizontal lists once the layout is inflated: one font sample for each entry of FONTS
 * and one swatch for each colour resource. Each tap is sent to the attached TextAdditiveView.
 * fontPos and colorPos remember the chosen indices, so a layer attached later through
 * setTextAdditiveView gets the same font and colour. onDetach sets both back to the first entry.
 * The adapters exist only after onFinishInflate, so a layer attached before that is stored but not
 * updated.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velvoro.module.edit.adapter.SelectableListAdapter;
import com.velvoro.module.edit.adapter.SelectableListAdapter.ListItem;
import com.velvoro.module.edit.view.base.BaseBarView;

import java.util.ArrayList;
import java.util.List;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;
import unnamed.ViewHolder;

/**
 * Text bar: a row of fonts and a row of colours (R.array.text_color_array) for the text layer.
 */
public class TextChooseBarView extends BaseBarView {

    /**
     * The font list is built in array order, so a font item's list position and its index here
     * always agree.
     */
    private static final Typeface[] FONTS = {
            Typeface.SANS_SERIF,
            Typeface.SERIF,
            Typeface.MONOSPACE,
            Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD),
            Typeface.create(Typeface.SERIF, Typeface.ITALIC),
    };

    private SelectableListAdapter<ListItem> fontAdapter;
    private SelectableListAdapter<ListItem> colorAdapter;
    private TextAdditiveView textAdditiveView;
    /**
     * Indices of the current font and colour. Both start at 0, the same value passed when the
     * adapters are created, and nothing keeps them in range beyond the taps themselves.
     */
    private int fontPos;
    private int colorPos;

    public TextChooseBarView(Context context) {
        super(context);
    }

    public TextChooseBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextChooseBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The first colour of R.array.text_color_array.
     */
    public static int getDefaultTextColor(Context context) {
        // The TypedArray must be recycled once read. 0xFFFFFFFF, opaque white, is the result when
        // the first entry is not defined.
        TypedArray colors = context.getResources().obtainTypedArray(R.array.text_color_array);
        int color = colors.getColor(0, 0xFFFFFFFF);
        colors.recycle();
        return color;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<ListItem> fonts = new ArrayList<>();
        for (int i = 0; i < FONTS.length; i++) {
            // bindItem indexes FONTS with item.value, so each font item must carry its FONTS index
            // there. The sample text is the same for every item, and only the typeface differs.
            fonts.add(new ListItem(i, 0, R.string.text_font_sample));
        }
        fontAdapter = new SelectableListAdapter<ListItem>(getContext(), R.layout.item_rv_text_font, fonts, 0) {
            @Override
            public void bindItem(ViewHolder holder, int position, ListItem item) {
                super.bindItem(holder, position, item);
                TextView text = holder.findView(R.id.item_txt);
                text.setTypeface(FONTS[item.value]);
            }
        };
        fontAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener indexes FONTS by adapter position rather than item.value. Both
                // match because this list is never reordered.
                fontAdapter.setSelectedPosition(position);
                fontPos = position;
                if (textAdditiveView != null) {
                    textAdditiveView.setTextTypeface(FONTS[position]);
                }
            }
        });
        setUpList(R.id.text_font_rv, fontAdapter);

        TypedArray colorArray = getResources().obtainTypedArray(R.array.text_color_array);
        List<ListItem> colors = new ArrayList<>();
        for (int i = 0; i < colorArray.length(); i++) {
            ListItem item = new ListItem();
            // Each colour item keeps the packed ARGB int in value. An undefined entry becomes 0,
            // which is fully transparent.
            item.value = colorArray.getColor(i, 0);
            colors.add(item);
        }
        // Recycled only after every colour has been copied into the list items.
        colorArray.recycle();
        colorAdapter = new SelectableListAdapter<ListItem>(getContext(), R.layout.item_rv_text_color, colors, 0) {
            @Override
            public void bindItem(ViewHolder holder, int position, ListItem item) {
                super.bindItem(holder, position, item);
                CircleColorView swatch = holder.findView(R.id.item_color_view);
                swatch.setColor(item.value);
            }
        };
        colorAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                colorAdapter.setSelectedPosition(position);
                colorPos = position;
                if (textAdditiveView != null) {
                    // The colour is read back from the adapter item rather than the resource, so
                    // the list and the layer use the same value.
                    textAdditiveView.setTextColor(colorAdapter.getItem(position).value);
                }
            }
        });
        setUpList(R.id.text_color_rv, colorAdapter);
    }

    private void setUpList(int id, RecyclerView.Adapter adapter) {
        RecyclerView list = findViewById(id);
        // Not reversed, so position 0, the default selection, is the leftmost item.
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    /**
     * The layer takes the font and colour selected on the bar.
     */
    public void setTextAdditiveView(TextAdditiveView view) {
        textAdditiveView = view;
        // Before onFinishInflate the adapters are null, so the layer is only stored. It then keeps
        // its own font and colour until the user taps an item.
        if (textAdditiveView != null && colorAdapter != null) {
            textAdditiveView.setTextTypeface(FONTS[fontPos]);
            textAdditiveView.setTextColor(colorAdapter.getItem(colorPos).value);
        }
    }

    public int getFontPos() {
        return fontPos;
    }

    public int getColorPos() {
        return colorPos;
    }

    @Override
    public void onDetach() {
        // Both the indices and the adapters' highlights go back to the first item, so the bar
        // opens fresh next time. Only fontAdapter is null-checked because both adapters are
        // created together in onFinishInflate.
        fontPos = 0;
        colorPos = 0;
        if (fontAdapter != null) {
            fontAdapter.resetSelection(0);
            colorAdapter.resetSelection(0);
        }
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.text_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.text_font_rv, R.id.text_color_rv};
    }

    @Override
    protected int getEditFun() {
        return R.id.text_choose_bar;
    }
}
