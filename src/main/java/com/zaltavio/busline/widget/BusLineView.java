/*
 * Draws a bus line as a vertical row of stations from a list of BusLineShape and reports taps on
 * them. onMeasure sizes the view from the station count. computeBounds gives each shape a tap
 * band, and both onDraw and onTouchEvent refresh those bands before use. onDraw places dots, names
 * and bus markers through offsetToY, so every dp offset maps to pixels the same way. The list is
 * kept by reference from the caller, and the shapes' bounds are the only thing the view writes
 * into it.
 */
package com.zaltavio.busline.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltavio.busline.widget.line.BusLineShape;

import java.util.List;

/**
 * Vertical bus line: one dot and name per station, 61 dp apart, with bus markers drawn at the
 * offsets held in the first shape's stops. Offsets are in dp from the first station.
 */
public class BusLineView extends View {
  /** Listener for taps on a station. */
  public interface OnBusStationClickListener {
    /**
     * Receives the shape whose band held the finger when it was lifted.
     */
    void onBusStationClick(View view, BusLineShape busLine);
  }

  /** Station spacing, margin above the first and below the last station, line x; all in dp. */
  private static final int STATION_SPACING = 61, MARGIN = 30, LINE_X = 40;

  private final float density;
  private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint busPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint busTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF busRect = new RectF();
  private List<BusLineShape> data;
  private OnBusStationClickListener listener;

  public BusLineView(Context context) {
    this(context, null);
  }

  public BusLineView(Context context, AttributeSet attrs) {
    super(context, attrs);
    density = context.getResources().getDisplayMetrics().density;
    linePaint.setColor(Color.rgb(0x5c, 0x8d, 0xc9));
    linePaint.setStrokeWidth(4 * density);
    textPaint.setTextSize(15 * density);
    busPaint.setColor(Color.rgb(0x2e, 0xa0, 0x4a));
    busTextPaint.setColor(Color.WHITE);
    busTextPaint.setTextSize(11 * density);
    busTextPaint.setTextAlign(Paint.Align.CENTER);
  }

  /** Keeps the list only; the caller invalidates on the UI thread. */
  public void setBusLineData(List<BusLineShape> data) {
    this.data = data;
  }

  public void setOnBusStationClickListener(OnBusStationClickListener listener) {
    this.listener = listener;
  }

  /** Converts an offset in dp from the first station to a y pixel position. */
  private float offsetToY(float offset) {
    // Example: paddingTop 0, density 2 and offset 61 give (30 + 61) * 2 = 182 px, which is the
    // second station's centre.
    return getPaddingTop() + (MARGIN + offset) * density;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    List<BusLineShape> list = data;
    int count = list == null ? 0 : list.size();
    // Height in dp grows by one spacing per station after the first: 3 stations give 60 + 2 * 61 =
    // 182 dp, and an empty or null list still gets 60 dp. The fixed 200 dp width goes through
    // resolveSize, so an exact or smaller parent spec wins.
    float h = 2 * MARGIN + Math.max(0, count - 1) * STATION_SPACING;
    int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(h * density);
    int width = getPaddingLeft() + getPaddingRight() + (int) (200 * density);
    setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
  }

  /** Sets each shape's bounds to a full-width band one spacing tall, centred on its station. */
  private void computeBounds(List<BusLineShape> list) {
    // getWidth is 0 before the first layout, so the measured width is used until then.
    float width = Math.max(getWidth(), getMeasuredWidth());
    // Half a spacing each way makes neighbouring bands meet with no gap, so every y between the
    // first and last station falls in some band.
    float half = STATION_SPACING * density / 2f;
    for (int i = 0; i < list.size(); i++) {
      BusLineShape shape = list.get(i);
      float y = offsetToY(i * STATION_SPACING);
      if (shape.bounds == null) {
        shape.bounds = new RectF();
      }
      shape.bounds.set(0, y - half, width, y + half);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    List<BusLineShape> list = data;
    if (list == null || list.isEmpty()) {
      return;
    }
    // Bounds are refreshed on each draw so they follow changes in size.
    computeBounds(list);
    float x = getPaddingLeft() + LINE_X * density;
    canvas.drawLine(x, offsetToY(0), x, offsetToY((list.size() - 1) * STATION_SPACING), linePaint);
    for (int i = 0; i < list.size(); i++) {
      BusLineShape shape = list.get(i);
      float y = offsetToY(i * STATION_SPACING);
      // A visible station gets a larger orange dot and bold 17 dp text, and any other station gets
      // a small grey dot and 15 dp text. textPaint is shared, so its colour, boldness and size are
      // reset for every station.
      int colour = shape.visible ? Color.rgb(0xe6, 0x4a, 0x19) : Color.rgb(0x60, 0x60, 0x60);
      dotPaint.setColor(colour);
      canvas.drawCircle(x, y, (shape.visible ? 8 : 5) * density, dotPaint);
      textPaint.setColor(colour);
      textPaint.setFakeBoldText(shape.visible);
      textPaint.setTextSize((shape.visible ? 17 : 15) * density);
      String name = shape.lineName == null ? "" : shape.lineName;
      // Subtracting half of ascent plus descent centres the text vertically on the dot.
      canvas.drawText(name, x + 24 * density, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
    // Bus markers come only from the first shape's stops, each an offset in dp: 61 puts a marker
    // on the second station, and 30 puts one halfway between the first two.
    List<String> stops = list.get(0).stops;
    if (stops == null) {
      return;
    }
    for (String stop : stops) {
      int offset;
      try {
        offset = Integer.parseInt(stop.trim());
      } catch (RuntimeException e) {
        continue;
      }
      float y = offsetToY(offset);
      busRect.set(x - 11 * density, y - 8 * density, x + 11 * density, y + 8 * density);
      canvas.drawRoundRect(busRect, 4 * density, 4 * density, busPaint);
      canvas.drawText("车", x, y - (busTextPaint.ascent() + busTextPaint.descent()) / 2, busTextPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Claiming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
        return true;
      case MotionEvent.ACTION_UP:
        List<BusLineShape> list = data;
        if (list == null || listener == null) {
          return true;
        }
        // Bounds are recomputed here too, so a tap works even if onDraw has not yet run for the
        // current list.
        computeBounds(list);
        for (BusLineShape shape : list) {
          if (shape.bounds.contains(event.getX(), event.getY())) {
            listener.onBusStationClick(this, shape);
            // Only the first band that contains the point is reported.
            break;
          }
        }
        return true;
      default:
        return super.onTouchEvent(event);
    }
  }
}
