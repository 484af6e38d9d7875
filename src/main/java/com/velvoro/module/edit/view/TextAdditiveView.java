/*
 * Each text is a TextStickerBitmap that is created or edited through an AlertDialog holding an
 * EditText. The tap hooks from AdditiveView open that dialog. On OK, commitText adds a new
 * sticker, replaces an existing sticker's text while keeping its centre, or removes the sticker
 * when the text is blank. typeface and textColor hold the style for the next new text, and their
 * setters also restyle the selected text in place.
 */
package com.velvoro.module.edit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velvoro.module.additive.view.AdditiveView;

import photo.editor.pro.selfie.R;

import unnamed.BitmapSticker;
import unnamed.TextStickerBitmap;

/**
 * The text layer: each text is a sticker typed in the editor dialog. Tapping the selected text
 * edits it; tapping empty space adds another text unless manual mode is on. The text bar sets the
 * font and colour of the selected text and of the next ones.
 */
public class TextAdditiveView extends AdditiveView {

    /**
     * False by default, so tapping empty space opens the editor.
     */
    private boolean manualMode;
    /**
     * Given to every new text; setTextTypeface changes it.
     */
    private Typeface typeface = Typeface.SANS_SERIF;
    private int textColor;
    private OnTextDismissListener dismissListener;

    public TextAdditiveView(Context context) {
        this(context, null);
    }

    public TextAdditiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts with the same default colour the text bar uses.
        textColor = TextChooseBarView.getDefaultTextColor(context);
    }

    /**
     * On: a tap on empty space does not open the editor; only showEditor does.
     */
    public void setManualMode(boolean manualMode) {
        this.manualMode = manualMode;
    }

    public void setOnTextDismissListener(OnTextDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Opens the editor for the selected text, or for a new text when none is selected. Cancelling
     * while the layer holds no text tells the dismiss listener.
     */
    public void showEditor() {
        // Captured now, so if the selection changes while the dialog is open, OK still edits the
        // text that was selected when it opened.
        final TextStickerBitmap editing = selected instanceof TextStickerBitmap ? (TextStickerBitmap) selected : null;
        final EditText input = new EditText(getContext());
        input.setHint(R.string.text_hint);
        if (editing != null) {
            input.setText(editing.getText());
            // Puts the cursor at the end of the existing text.
            input.setSelection(input.getText().length());
        }
        new AlertDialog.Builder(getContext())
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so input of only spaces counts as empty.
                        commitText(editing, input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.back, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs after both OK and Back, so the listener also fires when a blank OK
                        // leaves the layer empty.
                        if (stickers.isEmpty() && dismissListener != null) {
                            dismissListener.onTextDismiss();
                        }
                    }
                })
                .show();
    }

    private void commitText(TextStickerBitmap editing, String text) {
        // Empty text adds nothing for a new entry and deletes an existing text.
        if (TextUtils.isEmpty(text)) {
            if (editing != null) {
                removeSticker(editing);
            }
            return;
        }
        if (editing == null) {
            TextStickerBitmap sticker = new TextStickerBitmap(text);
            sticker.setTypeface(typeface);
            sticker.setColor(textColor);
            // 0.8 is the factor passed to addSticker here, compared with 1/3 for picture stickers.
            addSticker(sticker, 0.8f);
        } else {
            // The centre is read before setText so recenter can move the sticker back if its size
            // changes.
            PointF center = editing.getCenter();
            editing.setText(text);
            recenter(editing, center);
        }
    }

    private void recenter(BitmapSticker sticker, PointF center) {
        PointF now = sticker.getCenter();
        // Moves by the difference: an old centre of (200, 150) and a new one of (180, 150) give a
        // shift of 20 to the right.
        sticker.getMatrix().postTranslate(center.x - now.x, center.y - now.y);
        invalidate();
    }

    /**
     * Sets the font of the selected text and of the texts added after.
     */
    public void setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
        if (selected instanceof TextStickerBitmap) {
            // The same centre keeping as for a text edit, since another font can change the text's
            // size.
            PointF center = selected.getCenter();
            ((TextStickerBitmap) selected).setTypeface(typeface);
            recenter(selected, center);
        }
    }

    /**
     * Sets the colour of the selected text and of the texts added after.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        // Only the selected text is redrawn, with no recenter, since only its colour changes.
        if (selected instanceof TextStickerBitmap) {
            ((TextStickerBitmap) selected).setColor(color);
            invalidate();
        }
    }

    /**
     * True when the layer holds a text.
     */
    public boolean isTextEdited() {
        // Counts every sticker in the layer.
        return !stickers.isEmpty();
    }

    @Override
    protected void onStickerTapped(BitmapSticker sticker) {
        // showEditor works on the selected sticker, not on the one passed in.
        showEditor();
    }

    @Override
    protected void onEmptyTapped() {
        if (!manualMode) {
            showEditor();
        }
    }

    public interface OnTextDismissListener {
        void onTextDismiss();
    }
}
