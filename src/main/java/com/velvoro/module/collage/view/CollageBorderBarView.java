/*
 * Border settings bar with two seek bars, one for border width and one for corner rounding. Every
 * progress change, including ones set in code, goes to the matching listener, but an analytics
 * event is sent only when the user lifts a finger. setBarType puts both bars back to their
 * defaults, and through setProgress those values also reach the listeners.
 */
package com.velvoro.module.collage.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.velvoro.module.edit.view.base.BaseBarView;

import photo.editor.pro.selfie.R;

import unnamed.EventTracker;

/**
 * DES  版框设置界面
 */
public class CollageBorderBarView extends BaseBarView implements SeekBar.OnSeekBarChangeListener {

    private BorderSizeChangeListener borderListener;
    private RoundSizeChangeListener  roundListener;
    private AppCompatSeekBar         borderSeekBar;
    private AppCompatSeekBar         roundSeekBar;

    public CollageBorderBarView( Context context ) {
        super(context);
    }

    public CollageBorderBarView( Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    public CollageBorderBarView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        borderSeekBar = findViewById(R.id.border_seek_bar);
        borderSeekBar.setOnSeekBarChangeListener(this);
        roundSeekBar = findViewById(R.id.round_seek_bar);
        roundSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void setBarType( BarType barType ) {
        super.setBarType(barType);
        // The defaults are 25 for width and 0 for rounding. setProgress calls onProgressChanged
        // only if the value actually changes, so a bar already at its default sends nothing.
        borderSeekBar.setProgress(25);
        roundSeekBar.setProgress(0);
    }

    /**
     * fromUser is ignored, so resets from setBarType reach the listeners just like drags do.
     */
    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
        if (seekBar == borderSeekBar) {
            if (borderListener != null) {
                borderListener.onBorderSizeChanged(progress);
            }
        } else if (seekBar == roundSeekBar) {
            if (roundListener != null) {
                roundListener.onRoundSizeChanged(progress);
            }
        }
    }

    public void onStartTrackingTouch( SeekBar seekBar ) {
    }

    /**
     * One event per drag, carrying the final progress rather than every value along the way.
     */
    public void onStopTrackingTouch( SeekBar seekBar ) {
        if (seekBar == borderSeekBar) {
            EventTracker.event("border_width_o").put("eb_key1", seekBar.getProgress()).send();
        } else if (seekBar == roundSeekBar) {
            EventTracker.event("border_round_o").put("eb_key1", seekBar.getProgress()).send();
        }
    }

    public void setOnBorderSizeChangeListener( BorderSizeChangeListener borderSizeChangeListener ) {
        this.borderListener = borderSizeChangeListener;
    }

    public void setOnRoundSizeChangeListener( RoundSizeChangeListener listener ) {
        this.roundListener = listener;
    }

    public interface BorderSizeChangeListener {
        void onBorderSizeChanged( int size );
    }

    public interface RoundSizeChangeListener {
        void onRoundSizeChanged( int size );
    }
}
