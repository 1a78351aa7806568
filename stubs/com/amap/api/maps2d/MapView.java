// Stand-in for AMap maps2d com.amap.api.maps2d.MapView: a plain view (no map tiles: AMap's servers can't be
// reached) that draws a grid, the markers and the own position around the camera, and reports marker taps.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.List;

public class MapView extends View {

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap(this);
        density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.rgb(234, 234, 226));
    }

    public AMap getMap() {
        return map;
    }

    /**
     * This has an empty body in this stub, unlike AMap's MapView, which must get onCreate before
     * its map is usable; here the map is already made in the constructor.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * These lifecycle calls do nothing in this stub, while AMap's MapView pauses and resumes its
     * map and saves its state into the bundle.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    // Web Mercator pixel position of a point at the camera's zoom
    private PointF world(LatLng p, float zoom) {
        double size = 256.0 * density * Math.pow(2, zoom);
        double x = (p.longitude + 180.0) / 360.0 * size;
        double sin = Math.sin(Math.toRadians(p.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new PointF((float) x, (float) y);
    }

    /** Screen position of a point under the current camera. */
    public PointF toScreen(LatLng p) {
        CameraPosition cam = map.getCameraPosition();
        PointF c = world(cam.target, cam.zoom);
        PointF w = world(p, cam.zoom);
        return new PointF(getWidth() / 2f + w.x - c.x, getHeight() / 2f + w.y - c.y);
    }

    private RectF markerBounds(Marker m) {
        PointF s = toScreen(m.getPosition());
        float w = 24 * density;
        float h = 32 * density;
        if (m.getIcon() != null && m.getIcon().getBitmap() != null) {
            w = m.getIcon().getBitmap().getWidth();
            h = m.getIcon().getBitmap().getHeight();
        }
        float left = s.x - w * m.getAnchorU();
        float top = s.y - h * m.getAnchorV();
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(210, 210, 200));
        float step = 64 * density;
        for (float x = 0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (float y = 0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }

        List<Marker> markers = map.markers();
        for (Marker m : markers) {
            if (m.getPosition() == null) {
                continue;
            }
            RectF r = markerBounds(m);
            if (m.getIcon() != null && m.getIcon().getBitmap() != null) {
                canvas.drawBitmap(m.getIcon().getBitmap(), r.left, r.top, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(220, 50, 50));
                canvas.drawCircle(r.centerX(), r.top + r.width() / 2f, r.width() / 2f, paint);
                canvas.drawLine(r.centerX(), r.top + r.width() / 2f, r.centerX(), r.bottom, paint);
            }
        }
        for (Marker m : markers) {
            if (m.isInfoWindowShown() && m.getPosition() != null && m.getTitle() != null) {
                RectF r = markerBounds(m);
                String text = m.getSnippet() == null ? m.getTitle() : m.getTitle() + "  " + m.getSnippet();
                paint.setTextSize(13 * density);
                float w = paint.measureText(text) + 16 * density;
                RectF box = new RectF(r.centerX() - w / 2f, r.top - 30 * density, r.centerX() + w / 2f, r.top - 4 * density);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawRect(box, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(text, box.left + 8 * density, box.bottom - 8 * density, paint);
            }
        }

        Location me = map.getMyLocation();
        MyLocationStyle style = map.getMyLocationStyle();
        if (me != null && style.isMyLocationShowing()) {
            LatLng at = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                    .coord(new LatLng(me.getLatitude(), me.getLongitude())).convert();
            PointF s = toScreen(at);
            float metersPerPixel = (float) (156543.03392 * Math.cos(Math.toRadians(at.latitude))
                    / Math.pow(2, map.getCameraPosition().zoom) / density);
            float accuracy = Math.max(8 * density, me.getAccuracy() / metersPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.getRadiusFillColor());
            canvas.drawCircle(s.x, s.y, accuracy, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(style.getStrokeColor());
            canvas.drawCircle(s.x, s.y, accuracy, paint);
            if (style.getMyLocationIcon() != null && style.getMyLocationIcon().getBitmap() != null) {
                Bitmap b = style.getMyLocationIcon().getBitmap();
                canvas.drawBitmap(b, s.x - b.getWidth() / 2f, s.y - b.getHeight() / 2f, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(30, 110, 230));
                canvas.drawCircle(s.x, s.y, 6 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stub handles only taps, so dragging or pinching leaves the camera where it is,
        // unlike AMap's MapView, whose gestures pan and zoom the map by default.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < 10 * density && Math.abs(event.getY() - downY) < 10 * density) {
                    List<Marker> markers = map.markers();
                    // the last drawn marker is on top
                    for (int i = markers.size() - 1; i >= 0; i--) {
                        Marker m = markers.get(i);
                        if (m.getPosition() != null && markerBounds(m).contains(event.getX(), event.getY())) {
                            map.onMarkerTapped(m);
                            break;
                        }
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
