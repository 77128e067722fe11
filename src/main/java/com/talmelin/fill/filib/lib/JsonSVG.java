/*
 * Turns a parsed SVG description into an ImgEntity of Android Paths and renders such entities to
 * bitmaps. compileWrapper parses every line and block path string with ParserUtils and
 * PathConverter; lines are black outlines, and blocks are fillable regions carrying a colour, a
 * label position and a font size. Each distinct block colour gets a palette id starting at 1, and
 * the number of blocks per id is recorded for progress tracking. Rendering fills a white RGB_565
 * bitmap, draws blocks first and then the lines on top.
 */
package com.talmelin.fill.filib.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.talmelin.fill.filib.lib.dto.SvgEntityN;
import com.talmelin.fill.filib.lib.dto.SvgPath;
import com.talmelin.fill.filib.lib.img.ImgColor;
import com.talmelin.fill.filib.lib.img.ImgEntity;
import com.talmelin.fill.filib.lib.img.ImgPathWrapper;
import com.talmelin.fill.filib.lib.svg.ParserUtils;
import com.talmelin.fill.filib.lib.svg.PathConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JsonSVG {

    final private String TAG = "lol";

    /**
     * With isPreview true only the lines are filled in; blocks, palette and the colour counts are
     * left as the new ImgEntity has them.
     */
    public ImgEntity compileWrapper(SvgEntityN svgEntity, Boolean isPreview){

        List<ImgColor> palette = new ArrayList<>();
        // Maps palette id to the number of blocks of that colour.
        HashMap<Integer, Integer> imgCounterMap = new HashMap<>();
        // Maps a block colour value to its palette id, so repeated colours share one id.
        HashMap<Integer, Integer> colorIds = new HashMap<>();

        ImgEntity imgEntity = new ImgEntity();
        imgEntity.setWidth(svgEntity.width);
        imgEntity.setHeight(svgEntity.height);

        for (SvgPath line : svgEntity.lines) {
            ImgPathWrapper imgPathWrapper = new ImgPathWrapper();
            imgPathWrapper.setPath(new PathConverter(ParserUtils.parsePath(line.path)).getPath());
            imgEntity.getLines().add(imgPathWrapper);
        }

        if(isPreview)
            return imgEntity;

        for (SvgPath block : svgEntity.blocks) {
            ImgPathWrapper imgPathWrapper = new ImgPathWrapper();
            imgPathWrapper.setPath(new PathConverter(ParserUtils.parsePath(block.path)).getPath());

            imgPathWrapper.setColor(block.color);
            imgPathWrapper.setTextX(block.textX);
            imgPathWrapper.setTextY(block.textY);
            imgPathWrapper.setFontSize(block.fontSize);
            // Every block starts uncoloured.
            imgPathWrapper.setColored(false);

            // Ищем цвета
            Integer id = colorIds.get(block.color);
            if (id == null) {
                // For block colours red, blue, red the ids are 1, 2, 1, the palette holds [1 red,
                // 2 blue] and the counts become {1: 2, 2: 1}.
                id = palette.size() + 1;
                palette.add(new ImgColor(id, block.color));
                // palette.size() after the add equals id, so the map and the list stay aligned.
                colorIds.put(block.color, palette.size());
            }

            imgPathWrapper.setColorId(id);

            // Наполняем массив
            imgEntity.getBlocks().add(imgPathWrapper);

            // Прибавляем счет
            if(imgCounterMap.get(id) == null)
                imgCounterMap.put(id, 1);
            else
                imgCounterMap.put(id, imgCounterMap.get(id) + 1);
        }

        imgEntity.setProgressColoring(imgCounterMap);
        imgEntity.setPalette(palette);

        return imgEntity;
    }

    /**
     *  Вернет превью, отрисованное только по линиям
     */
    public Bitmap getPreviewBitmap(SvgEntityN svgEntity) {
        ImgEntity imgEntity = compileWrapper(svgEntity, true);

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);


        // RGB_565 has no alpha channel and uses 16 bits per pixel.
        Bitmap bm = Bitmap.createBitmap(imgEntity.getWidth(), imgEntity.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bm);
        // White background so the black line fills stand out.
        canvas.drawColor(Color.WHITE);

        for (ImgPathWrapper line : imgEntity.getLines()) {
            canvas.drawPath(line.getPath(), paint);
        }

        return bm;
    }

    /**
     * With isFull every block is painted at double size; otherwise only blocks already coloured
     * are painted at the original size.
     */
    public Bitmap getPreviewBitmap(ImgEntity imgEntity, boolean isFull) {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);

        int w = imgEntity.getWidth();
        int h = imgEntity.getHeight();

        Matrix matrix = new Matrix();
        // Если полное бра то увеличиваем изображение в 2 раза
        if(isFull) {
            w *= 2;
            h *= 2;
            // The matrix scales path coordinates to match the doubled bitmap; a 300x200 picture
            // becomes 600x400.
            matrix.setScale(2f, 2f);
        }

        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bm);
        canvas.setMatrix(matrix);
        canvas.drawColor(Color.WHITE);

        ImgPathWrapper imgPathWrapper;

        for (int i = 0; i < imgEntity.getBlocks().size(); i++) {
            imgPathWrapper = imgEntity.getBlocks().get(i);
            // Uncoloured blocks are skipped in the partial view, so those regions stay white.
            if(!imgPathWrapper.isColored() && !isFull)
                continue;
            // The block's colour int is used by Paint as a packed ARGB value.
            paint.setColor(imgPathWrapper.getColor());
            canvas.drawPath(imgPathWrapper.getPath(), paint);
        }

        // Lines are drawn last so outlines stay on top of the fills.
        paint.setColor(Color.BLACK);
        for (ImgPathWrapper line : imgEntity.getLines()) {
            canvas.drawPath(line.getPath(), paint);
        }

        return bm;
    }
}
