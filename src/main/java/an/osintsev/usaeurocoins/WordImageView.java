package an.osintsev.usaeurocoins;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button whose art is a plain colour: it writes its android:text over the colour (bold black with a white
 * halo, readable on any of them) and grows to hold the word. The word hides with the image, whatever its visibility.
 */
public class WordImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String word;

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        word = a.getString(0);
        a.recycle();
        float sp = getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(12 * sp);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(2 * sp, 0, 0, Color.WHITE);
        setScaleType(ScaleType.FIT_XY);
        setMinimumWidth((int) (paint.measureText(word) + 12 * sp));
        setMinimumHeight((int) (paint.getFontSpacing() + 12 * sp));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
