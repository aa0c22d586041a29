/*
 * A TextView that draws two parallel string arrays as pinyin over Chinese text, one cell per
 * index, with the row of cells centred horizontally. The setters store the arrays, colours and
 * sizes on two TextPaints. onDraw measures every cell in a first pass, then draws in a second.
 * Setting the arrays does not itself trigger a redraw.
 */
package com.zaldevel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.zaldevel.commutils.CommFunClass;

public class SpellTextView extends TextView {

    private TextPaint textPaintSpell = new TextPaint( Paint.ANTI_ALIAS_FLAG );
    private TextPaint textPaintChinese = new TextPaint( Paint.ANTI_ALIAS_FLAG );
    private String[] pinyin;
    private String[] chinese;
    private Context mContext;

    public SpellTextView(Context context) {
        super(context);
        mContext = context;
    }

    public SpellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SpellTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Only this constructor applies initTextPaint's stroke width and centre alignment; the
        // other two leave the paints at their defaults unless initTextPaint is called.
        initTextPaint();
    }

    public void initTextPaint()
    {
        float scale= getResources().getDisplayMetrics().density;
        textPaintSpell.setStrokeWidth(scale); // 画笔宽度
        textPaintChinese.setStrokeWidth( scale ); // 画笔宽度
        textPaintSpell.setTextAlign(Paint.Align.CENTER);
        textPaintChinese.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try {
            // Nothing is drawn until the arrays are set. chinese must be at least as long as
            // pinyin, otherwise the exception thrown in the loop is caught and logged.
            if(pinyin==null || pinyin.length<=0){
                return ;
            }
            String pinyinLens = "";
            String hansLens = "";
            String cellLens="";
            float totalLen=0;
            float padding=0;
            for(int i=0;i<pinyin.length;i++) {
                String pinyinStr = pinyin[i];
                String hansStr = chinese[i];
                float pyFloat = textPaintSpell.measureText(pinyinStr);
                float hanFloat = textPaintChinese.measureText(hansStr);
                // Cell width starts at the width of a sample syllable; a wider pinyin gets 6 px
                // extra, then a wider Chinese string wins. For example, base 40, pinyin 50 and
                // Chinese 60 give 60. A blank or empty pinyin uses the width of a full-width
                // question mark instead.
                float ceLen = textPaintSpell.measureText("shàn");

                if(!pinyin[i].equals(" ") && !pinyin[i].equals("") ){
                    //判断当前的字的长度
                    if(pyFloat>ceLen) {
                        ceLen = pyFloat + 6;
                    }
                    if(hanFloat>ceLen) {
                        ceLen = hanFloat;
                    }
                }else{
                    ceLen=textPaintChinese.measureText("？");
                }

                totalLen+=ceLen;
                //保存各项长度
                if(i==0) {
                    // The widths reach the drawing pass as comma-joined strings, which are split
                    // and parsed back per index.
                    pinyinLens=""+pyFloat;
                    hansLens=""+hanFloat;
                    cellLens=""+ceLen;
                }else{
                    pinyinLens+=","+pyFloat;
                    hansLens+=","+hanFloat;
                    cellLens+=","+ceLen;
                }
            }
            // Centres the total width; the value is negative when the cells exceed the view width,
            // so drawing starts left of the view.
            padding=(getWidth()-totalLen)/2;
            String[] arPy=pinyinLens.split(",");
            String[] arHan=hansLens.split(",");
            String[] arCe=cellLens.split(",");

            float slen=0;
            for(int i=0;i<pinyin.length;i++){
                float fpy=Float.parseFloat(arPy[i]);
                float fhan=Float.parseFloat(arHan[i]);
                float fcell=Float.parseFloat(arCe[i]);
                float py0 = padding+slen;//开始x坐标
                float pypad = (fcell - fpy) / 2;//py的左右padding
                float hanpad = (fcell - fhan) / 2;//hanzi的左右padding
                // The rows use fixed baselines of 40 and 110 px regardless of text size, and each
                // string is offset by half of its cell's spare width.
                canvas.drawText(pinyin[i], py0 + pypad, 40, textPaintSpell);
                canvas.drawText(chinese[i], py0 + hanpad, 110, textPaintChinese);
                slen+=fcell;
            }
        }catch (Exception ex){
            Log.e("ex",String.valueOf(ex.getMessage()));
        }

    }

    public void setSpellAndChinese(String[] pinyin, String[] chinese){
        this.pinyin=pinyin;
        this.chinese=chinese;
    }

    public void setStringColor(int pinyinColor,int chineseColor){
        textPaintSpell.setColor( pinyinColor );
        textPaintChinese.setColor( chineseColor );
    }

    public void setFontSize(float pinyinFontSize,float chineseFontSize){
        // The sizes pass through CommFunClass.dip2px with the stored context before reaching the
        // paints.
        textPaintSpell.setTextSize( CommFunClass.dip2px(mContext,pinyinFontSize) );
        textPaintChinese.setTextSize( CommFunClass.dip2px(mContext,chineseFontSize) );
    }
}
