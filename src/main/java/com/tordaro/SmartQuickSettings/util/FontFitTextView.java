/*
 * Shrinks the text size of a text view until its text fits the view's current width, height and
 * line limit. The upper and lower bounds come from the view's own text size and 8sp, and XML
 * maxFontSize and minFontSize attributes can override them once in initialise. Both onSizeChanged
 * and onTextChanged call refitText, which steps down from the maximum size and applies the first
 * size whose StaticLayout fits. The isFitting flag stops a refit from starting while another one
 * is already running.
 */
package com.tordaro.SmartQuickSettings.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.tordaro.SmartQuickSettings.R;

/**
 * Font 사이즈를 알아서 조절해주는 TextView
 * <p>
 * 시작폰트사이즈와 최소폰트사이즈를 xml에서 설정할 수도 있음
 */
public class FontFitTextView extends AppCompatTextView
{
    /**
     * Both bounds are stored in pixels, since TypedValue.applyDimension and getDimension return
     * pixel values.
     */
    private float  maxTextSizePx;
    private float  minTextSizePx;
    private boolean isFitting = false;

    public FontFitTextView(Context context) {
        super(context);
        initialise(context, null);
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(context, attrs);
    }

    public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise(context, attrs);
    }

    private void initialise(Context context, AttributeSet attrs)
    {
        // 이 위젯에 설정된 기본 크기(maxFontSize)
        maxTextSizePx = getTextSize();
        // XML에서 설정하지 않으면 기본값 8sp를 최소 크기로 사용
        minTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
            getResources().getDisplayMetrics());

        // Views created from code have no attributes, so they keep the defaults computed above.
        if (attrs != null)
        {
            // XML에서 설정된 시작 폰트 사이즈와, 최소 폰트 사이즈를 가져옴
            TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.FontFitTextView);
            maxTextSizePx = tArray.getDimension(R.styleable.FontFitTextView_maxFontSize, maxTextSizePx);
            minTextSizePx = tArray.getDimension(R.styleable.FontFitTextView_minFontSize, minTextSizePx);
            tArray.recycle();
        }

        // Ellipsize 미설정 시 END로 적용
        if (getEllipsize() == null) setEllipsize(TextUtils.TruncateAt.END);
    }

    private void refitText(String text, int textWidth, int textHeight)
    {
        // Before the first layout the width is 0, so text set on an unmeasured view is skipped
        // here and fitted later by onSizeChanged.
        if (textWidth <= 0 || text == null || text.isEmpty()) return;

        int targetWidth = textWidth - getPaddingLeft() - getPaddingRight();
        if (targetWidth <= 0) return;

        // A non-positive getMaxLines is treated as having no line limit.
        int maxLines      = getMaxLines() <= 0 ? Integer.MAX_VALUE : getMaxLines();
        // A height of 0 (not yet measured) disables the height check, so only width and line count
        // decide the size.
        int realHeight    = textHeight > 0 ? textHeight - getPaddingTop() - getPaddingBottom() : Integer.MAX_VALUE;

        TextPaint  textPaint       = new TextPaint();
        // The trial sizes are set on a copy so the view's own paint is not changed until the final
        // setTextSize.
        textPaint.set(getPaint());

        // 최대 크기부터 1px씩 줄여가며 영역에 들어가는 크기를 찾음
        float fontSize;
        // Example: with max 40px and min 20.5px it tries 40, 39 and so on down to 21; if none fit,
        // the loop exits at 20 and the clamp below applies 20.5.
        for (fontSize = maxTextSizePx; fontSize > minTextSizePx; fontSize -= 1.0f)
        {
            textPaint.setTextSize(fontSize);

            // maxLines + 1로 검사하여 줄 수 초과 여부 판별
            StaticLayout textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, targetWidth)
                .setMaxLines(maxLines + 1)
                .build();

            // Because the layout may hold one more line than allowed, text that overflows shows up
            // as a line count above maxLines.
            if (textLayout.getLineCount() <= maxLines && textLayout.getHeight() <= realHeight)
            {
                break;
            }
        }

        // The loop can step below the minimum by up to 1px, so the result is clamped back up to
        // minTextSizePx.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize < minTextSizePx ? minTextSizePx : fontSize);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits only on a real size change, and not while a refit triggered elsewhere is still in
        // progress.
        if ((!isFitting) && (w != oldw || h != oldh))
        {
            isFitting = true;
            // w and h are the full view size; refitText subtracts the padding itself.
            refitText(getText().toString(), w, h);
            isFitting = false;
        }
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start, final int before, final int after)
    {
        super.onTextChanged(text, start, before, after);
        if (!isFitting)
        {
            isFitting = true;
            // Uses the view's current size, which is 0 before layout, so the refit is deferred in
            // that case.
            refitText(text.toString(), getWidth(), getHeight());
            isFitting = false;
        }
    }
}
