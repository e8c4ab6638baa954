// Stand-in for simple-crop-image-lib's CropImage activity (eu.janmuller.android.simplecropimage): shows the
// image at "image-path" turned by "rotation", lets the user drag and resize a crop frame ("aspectX"/"aspectY",
// 0/0 = free), writes the crop back to "image-path" and returns that path under "image-path" with RESULT_OK.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

    private static final String IMAGE_PATH = "image-path";
    private static final String ROTATION = "rotation";
    private static final String ASPECT_X = "aspectX";
    private static final String ASPECT_Y = "aspectY";

    // longest side the picture is decoded at
    private static final int MAX_SIDE = 2048;

    private String imagePath;
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "scale" comes without an output size, so the crop is written at its own size.
        Intent intent = getIntent();
        imagePath = intent.getStringExtra(IMAGE_PATH);
        bitmap = imagePath != null ? decode(imagePath, intent.getIntExtra(ROTATION, 0)) : null;
        if (bitmap == null) {
            Toast.makeText(this, "이미지를 불러올 수 없습니다.", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        cropView = new CropView(this, bitmap, intent.getIntExtra(ASPECT_X, 0), intent.getIntExtra(ASPECT_Y, 0));
        root.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("취소");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button save = new Button(this);
        save.setText("저장");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private static Bitmap decode(String path, int rotation) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null || rotation % 360 == 0) {
            return decoded;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }

    private void save() {
        Rect crop = cropView.getCropRect();
        Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "이미지를 저장할 수 없습니다.", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra(IMAGE_PATH, imagePath);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The picture fitted to the view with a crop frame over it: dragging inside the frame moves it,
     * dragging near a corner moves that corner (keeping the aspect ratio when one is set).
     */
    static class CropView extends View {
        private final Bitmap bitmap;
        private final int aspectX;
        private final int aspectY;
        // crop frame in picture pixels
        private final RectF crop = new RectF();
        private final Matrix toView = new Matrix();
        private final Paint shade = new Paint();
        private final Paint frame = new Paint();
        private final float touchSlop;
        private float scale = 1;
        // 0: none, 1: move, 2..5: corner (left-top, right-top, left-bottom, right-bottom)
        private int dragMode;
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
            super(context);
            this.bitmap = bitmap;
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            touchSlop = 24 * context.getResources().getDisplayMetrics().density;
            shade.setColor(Color.argb(0x99, 0, 0, 0));
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);

            // starts at 80% of the picture, centred
            float w = bitmap.getWidth() * 0.8f;
            float h = bitmap.getHeight() * 0.8f;
            if (hasAspect()) {
                if (w * aspectY > h * aspectX) {
                    w = h * aspectX / aspectY;
                } else {
                    h = w * aspectY / aspectX;
                }
            }
            float left = (bitmap.getWidth() - w) / 2;
            float top = (bitmap.getHeight() - h) / 2;
            crop.set(left, top, left + w, top + h);
        }

        private boolean hasAspect() {
            return aspectX > 0 && aspectY > 0;
        }

        Rect getCropRect() {
            Rect rect = new Rect(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
            rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (rect.width() < 1 || rect.height() < 1) {
                rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            return rect;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            toView.setScale(scale, scale);
            toView.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, toView, null);
            RectF shown = new RectF();
            toView.mapRect(shown, crop);
            RectF picture = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            toView.mapRect(picture);
            canvas.drawRect(picture.left, picture.top, picture.right, shown.top, shade);
            canvas.drawRect(picture.left, shown.bottom, picture.right, picture.bottom, shade);
            canvas.drawRect(picture.left, shown.top, shown.left, shown.bottom, shade);
            canvas.drawRect(shown.right, shown.top, picture.right, shown.bottom, shade);
            canvas.drawRect(shown, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragMode = hit(event.getX(), event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                    return dragMode != 0;
                case MotionEvent.ACTION_MOVE:
                    if (dragMode != 0 && scale > 0) {
                        drag((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
                        lastX = event.getX();
                        lastY = event.getY();
                        invalidate();
                    }
                    return true;
                default:
                    dragMode = 0;
                    return true;
            }
        }

        private int hit(float x, float y) {
            RectF shown = new RectF();
            toView.mapRect(shown, crop);
            boolean nearLeft = Math.abs(x - shown.left) < touchSlop;
            boolean nearRight = Math.abs(x - shown.right) < touchSlop;
            boolean nearTop = Math.abs(y - shown.top) < touchSlop;
            boolean nearBottom = Math.abs(y - shown.bottom) < touchSlop;
            if (nearLeft && nearTop) return 2;
            if (nearRight && nearTop) return 3;
            if (nearLeft && nearBottom) return 4;
            if (nearRight && nearBottom) return 5;
            return shown.contains(x, y) ? 1 : 0;
        }

        /** dx, dy in picture pixels. */
        private void drag(float dx, float dy) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            if (dragMode == 1) {
                dx = Math.max(-crop.left, Math.min(dx, width - crop.right));
                dy = Math.max(-crop.top, Math.min(dy, height - crop.bottom));
                crop.offset(dx, dy);
                return;
            }
            float min = touchSlop * 2 / scale;
            boolean left = dragMode == 2 || dragMode == 4;
            boolean top = dragMode == 2 || dragMode == 3;
            // the opposite corner stays where it is
            float fixedX = left ? crop.right : crop.left;
            float fixedY = top ? crop.bottom : crop.top;
            float w = Math.max(min, crop.width() + (left ? -dx : dx));
            float h = Math.max(min, crop.height() + (top ? -dy : dy));
            float maxW = left ? fixedX : width - fixedX;
            float maxH = top ? fixedY : height - fixedY;
            w = Math.min(w, maxW);
            h = Math.min(h, maxH);
            if (hasAspect()) {
                h = w * aspectY / aspectX;
                if (h > maxH) {
                    h = maxH;
                    w = h * aspectX / aspectY;
                }
            }
            crop.left = left ? fixedX - w : fixedX;
            crop.right = left ? fixedX : fixedX + w;
            crop.top = top ? fixedY - h : fixedY;
            crop.bottom = top ? fixedY : fixedY + h;
        }
    }
}
