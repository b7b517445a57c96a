/*
 * Draws an equalizer response graph: a dB-by-frequency grid with a log frequency axis from 20 Hz
 * to 20 kHz, a filled main response curve with optional extra curves, and draggable circular
 * sliders for each band and for each curve's H and L filters. When the window gains focus, the
 * geometry is computed from the view size and default bands and H/L filters are built, in that
 * order, because the builders read the geometry. Each draw passes the band and H/L arrays to
 * FilterCurve.FilterCurve and plots the per-pixel values it leaves in _yOutList. A touch picks a
 * slider, dragging turns its position into frequency and gain in those same arrays, and then the
 * view redraws and the listeners are called.
 */
package com.ui.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ui.aty.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Eq and Hlp arrays it holds are live model data: setters, drags and the arrays returned by
 * the getters all change the objects the next draw reads.
 */
public class EqList extends View {
    public EqList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setAntiAlias(true);// 消除锯齿
        paint.setTextSize(20);
        EqItems = new ArrayList<Item>();
        HlpItems = new ArrayList<Item>();
        // _peqList is not created here; while it stays null, DrawCurveList skips the extra band
        // curves and draws only the extra H/L curves.
        _hLpList = new HashMap<Integer,Hlp[]>();
    }
    //region Eq_Data
    //eq按钮是否按下
    private boolean _isBtnDown=false;

    private int _eqBtnColor=Color.WHITE;
    public void setEqBtnClor(int color)
    {
        _eqBtnColor =color;
    }

    private int _hpBtnColor=Color.WHITE;
    public void setHpBtnClor(int color)
    {
        _hpBtnColor =color;
    }
    //操作项目点类型
    private int _optType=0;//0=normal

    /**
     * Only type 0 lets moveItem change a band's X and Fc; with any other value a band drag changes
     * its gain alone.
     */
    public void setOprateType(int type)
    {
        this._optType=type;
    }

    private boolean _itemDrawImage=false;
    /**
     * True draws the slider bitmaps from resources, false draws stroked circles with text; neither
     * setter nor this flag triggers a redraw.
     */
    public void setItemDrawImage(boolean isImage)
    {
        this._itemDrawImage =isImage;
    }
    /**
     * Slider diameter in pixels: the hit radius in onTouchEvent is half of it, and InitiHlp uses
     * it to drop H and L below the 0 dB line. Changing it does not move existing sliders until
     * InitiPeq or InitiHlp runs.
     */
    private int _eqWidth = 56;//eq宽度
    public void setEqWidth(int width) { _eqWidth = width; }//eq宽度
    /**
     * Set on a band touch and reset to 0 by setPeqCount; DrawItem highlights the band with this
     * index.
     */
    private int _currEqIndex = 0;
    public int getCurrEqIndex() { return _currEqIndex; }
    private int _activeItemColor=Color.WHITE;
    private float _tableLeft=85;
    /**
     * Only redraws: _tableWidth, _offsetX and the slider positions keep their old values until
     * InlitDrawParameters, InitiPeq and InitiHlp run again. The same holds for the other margin
     * setters.
     */
    public void setTableLeft(float left)
    {
        _tableLeft = left;
        invalidate();
    }
    public float getTableLeft() { return _tableLeft; }
    private float _tableRight=38;
    public void setTableRight(float right)
    {
        _tableRight = right;
        invalidate();
    }
    public float getTableRight() {return _tableRight;}
    //表格上部距离
    private float _tableTop = 15;
    public void setTableTop(float top)
    {
        _tableTop = top;
        invalidate();
    }
    public float getTableTop() { return _tableTop; }
    private float _tableBottom =38; //下部
    public void setTableBottom(float bottom){_tableBottom = bottom;invalidate();}
    public float getTableBottom(){return _tableBottom;}
    //宽度
    private float _tableWidth = 500;
    //高度
    private float _tableHeight = 200;
    //坐标轴间距
    public float _offsetX = 0;
    /**
     * _offsetX is the pixel width of one decade, because the axis spans three decades. _offsetY is
     * the height of one of the _decCount grid rows.
     */
    public float _offsetY = 0;
    /**
     * With 12 rows, a label every 2 rows and 3 dB per row, the loop in onDraw labels +18, +12, +6,
     * 0dB, -6, -12 and -18.
     */
    private int _decCount = 12;//dB  count
    private int _tickStept = 2;//刻度显示间隔
    /**
     * These bounds are handed to FilterCurve.FilterCurve with each curve computation.
     */
    private float _maxHz=19830;  //最大hz
    private float _minHz=19.9f;
    /**
     * Offsets of 20, 30 … 90 within a decade, in pixels: _offsetX*(log10(i)-1). Entry 0 (about
     * 0.301*_offsetX) is subtracted everywhere, so that _tableLeft falls at 20 Hz rather than 10
     * Hz.
     */
    private float[] _pStepList = new float[8];
    /**
     * The tick range of -18..18 fills the whole table height, while drags are held to -15..15. At
     * 36 dB over 12 rows, each row is 3 dB.
     */
    private int _minTickGain = -18;
    private int _maxTickGain = 18;
    private int _minGain = -15;
    private int _maxGain = 15;
    private int _steptGain = 3;
    /**
     * The number of decimals moveItem rounds a dragged gain to; 0 gives whole dB.
     */
    private int _gainPec = 0;//小数位数
    public void setGainPec(int pec) { _gainPec = pec; }
    /**
     * The number of curve samples, one per pixel column. The cast applies to _offsetX before the
     * multiply, so 292.3 gives 292*3 = 876.
     */
    private int _pixl=0;
    private int _peqCount = 31;                      //eq总数量
    /**
     * Rebuilds every band at 0 dB with evenly spaced default frequencies, so all earlier gains and
     * positions are lost. _showNum is set equal to the count, so every new slider is visible.
     */
    public void setPeqCount(int count)
    {
        _peqCount = count;
        _showNum = count;
        InitiPeq();
        _currEqIndex = 0;
        invalidate();
    }
    public int getPeqCount(){return _peqCount;}
    private float _tickTextSize=30;
    public void setTickTextSize(float tsize)
    {
        _tickTextSize = tsize;
        invalidate();
    }
    private boolean _isDrawItem=true;//是否显示出item
    public void setIsDrawItem(boolean draw)
    {
        _isDrawItem = draw;
        invalidate();
    }
    /**
     * InitiPeq creates sliders whose Index is at or above this value as hidden.
     */
    private int _showNum=31;
    private Eq[] _mainPeqList=null;  //主eq
    private Hlp[] _mainHLpList=null;  //主Hlp

    /**
     * Returns the live array, so callers see and can change the values that drags write.
     */
    public Eq[] getMainPeqList(){return  _mainPeqList;}
    //endregion

    //region otherData

    private int RCO_Y = 0;          //纵坐标原点
    /**
     * The Y pixel of the 0 dB line in view coordinates, computed in InlitDrawParameters.
     */
    private int std_y = 0;          //零点线
    private int RCO_X = 0;					//横坐标原点
    /**
     * Filled by FilterCurve.FilterCurve with one value per pixel column. The curve code treats
     * each value as gain and scales it by _ratio.
     */
    private double[] _yOutList;     //返回曲线y值
    //
    private int buttonleft = 0;                        //按钮左边界坐标
    /**
     * Slider models that onDraw paints and onTouchEvent hit-tests. Band sliders are rebuilt by
     * InitiPeq, and H/L sliders by InitiHlp, two per curve.
     */
    private List<Item> EqItems = null;           //滑块集合
    private List<Item> HlpItems=null;
    private Point[] _eqPointList;

    //endregion

    //region curve
    //绘图多曲线显示
    private HashMap<Integer, Eq[]> _peqList = null;
    private int _curveCount = 1; //曲线总数
    /**
     * Keys 0..count-1 are reset to null, so existing extra-curve data at those keys is dropped,
     * while keys left by a larger earlier count stay. This must run before SetOtherEq, which
     * ignores keys that are missing.
     */
    public void setCurveCount(int count)
    {
        _curveCount = count;
        if (_peqList == null) _peqList = new HashMap<Integer, Eq[]>();
        for(int i=0;i<_curveCount;i++)
        {
            _peqList.put(i, null);
        }
    }
    private int _hLpCount = 1;  //Hlp 显示总数量
    /**
     * Rebuilds every H/L slider and filter pair with defaults through InitiHlp, discarding earlier
     * values.
     */
    public void setHlpCount(int count)
    {
        _hLpCount = count;
        if (_hLpList == null) _hLpList = new HashMap<Integer, Hlp[]>();
        this.InitiHlp();
    }
    /**
     * Indexed by curve key in curveColor and by curve index for H/L slider colors.
     */
    private int[] _colorList={Color.RED, Color.WHITE, Color.GREEN, Color.YELLOW, Color.BLUE, Color.BLACK, Color.CYAN, Color.LTGRAY};     //颜色List
    private Map<Integer,Integer> _otherColorList=null;
    private int _mainCurveColor=Color.RED;
    /**
     * Overrides the color of one curve key for later draws; it does not redraw.
     */
    public void setOtherColorList(int idx,int color)
    {
        if(_otherColorList==null) _otherColorList=new HashMap<Integer,Integer>();
        _otherColorList.put(idx,color);
    }
    // A curve with no color set through setOtherColorList takes its color from _colorList.
    private int curveColor(int key)
    {
        return _otherColorList != null && _otherColorList.containsKey(key) ? _otherColorList.get(key) : _colorList[key];
    }
    public void setMainCurveColor(int color)
    {
        this._mainCurveColor=color;invalidate();
    }

    private float[] FillY_out;
    private Point[] FillPoints;
    private float[] Start_X;
    private float[] Start_Y;
    private Point[] Start_EndPoints;
    //hLp
    private Map<Integer, Hlp[]> _hLpList = null;
    /**
     * Replaces the H/L pair for a key. DrawCurveList uses it for that curve, and SetOtherHlp can
     * only edit keys present here.
     */
    public void addHlpList(int key, Hlp[] hlp)
    {
        _hLpList.put(key, hlp);
    }
    public Map<Integer, Hlp[]> getHLpList()
    {
        return _hLpList;
    }
    //endregion
    //region event
    private int _seletType = 0;      // 0=Eq  1=H,2=L
    //滑块hlp
    private Item _selectItem=null;
    /**
     * Non-null only between a successful ACTION_DOWN hit and ACTION_UP; _seletType (0 band, 1 H, 2
     * L) tells which list the item belongs to.
     */
    public Item getSelectItem(){return _selectItem;}
    /**
     * Looks only at band sliders; an index past the end gives null.
     */
    public Item getItem(int index)
    {
        if(EqItems==null) return null;
        if (index > EqItems.size()-1) return null;
        return EqItems.get(index);
    }
    /**
     * Each slot holds a single listener, so each add method replaces the previous one. Each call
     * is made while holding the callback object's monitor.
     */
    private EqCallback initiCallback=null;//初始化
    private EqCallback pressCallback=null; //按钮按下
    private EqCallback valueChanged=null; //触摸滑块按钮事件
    private EqCallback clickCallback=null;//触摸滑块，但还未选中按钮滑块事件
    public void addInitiCallbackListener(EqCallback callback) { initiCallback = callback; }
    public void addClickCallbackListener(EqCallback callback) { clickCallback = callback; }
    public void addPressCallbackListener(EqCallback callback) { pressCallback = callback; }
    public void addValueChangedCallbackListener(EqCallback callback) {
        valueChanged = callback;
    }
    //endregion
    private Paint paint = new Paint();
    /**
     * Runs on every focus gain, and each run resets the bands and H/L filters to defaults through
     * InitiPeq and InitiHlp. The init callback comes after the reset, so values applied there are
     * the ones that stay.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;
        InlitDrawParameters();
        InitiPeq();
        InitiHlp();
        if (initiCallback == null) return;
        synchronized (initiCallback)
        {
            initiCallback.onInitiCallback(this);
        }

    }
    //初始化绘图参数
    public void InlitDrawParameters() {
        // Worked case for a 1000x400 view with default margins: width 877, height 347, one row
        // about 28.9 px, _offsetX about 292.3 and _pixl 876.
        _tableWidth = getWidth() - _tableLeft - _tableRight;//宽度
        _tableHeight= getHeight() - _tableTop - _tableBottom;//高度
        float oneDec = _tableHeight / _decCount;
        _offsetX = _tableWidth / 3;
        _offsetY = oneDec;//纵坐标;
        int idx=0;
        // Fills _pStepList with the offsets for 20 to 90 Hz inside one decade; the same offsets
        // repeat in each decade of the grid.
        for(int i=20;i<100;i+=10){_pStepList[idx]= (float)(_offsetX*(Math.log10(i)-1));idx++;}
        _pixl = (int)_offsetX*3;
        // Before layout, or when the margins exceed the view, the width is negative. Here the
        // method stops, leaving the curve buffers, std_y and _ratio as they were.
        if(_pixl<0) return;
        _yOutList = new double[_pixl];  //创建曲线像素点
        _eqPointList = new Point[_pixl];
        float tickRange = (float)Math.abs(_maxTickGain - _minTickGain);
        float topToZero = (float)Math.abs(_maxTickGain-0);
        float gainRange = (float)Math.abs(_maxGain - _minGain);
        // Gheight is the pixel span of the -15..15 range, so _ratio comes out as _tableHeight/36
        // pixels per dB; with a height of 347 that is about 9.64. zerotick puts 0 dB halfway down
        // the table: 347*18/36 + 15 = 188.5.
        float Gheight = _tableHeight*gainRange/tickRange;
        float zerotick = _tableHeight*topToZero/tickRange + _tableTop;
        //求对应零点线Y坐标值
        _ratio = Gheight / Math.abs(_maxGain - _minGain);
        RCO_Y = getHeight();
        buttonleft = (int) _tableLeft;
        std_y = (int)zerotick;
        //底部填充线
        FillY_out = new float[_pixl];                                    //底部填充y集合
        FillPoints = new Point[_pixl];                               //底部填充点集合
        //中部y线
        Start_X = new float[_pixl+2]; Start_Y = new float[_pixl+2];
        Start_X[0] = (int)_tableLeft; Start_Y[0] = (int)zerotick;
        Start_X[Start_X.length-1] = (int)(_tableLeft+_tableWidth); Start_Y[Start_Y.length - 1] = (int)zerotick;
    }
    //初始化peq
    public void InitiPeq()
    {
        // This uses _offsetX and _tableHeight, so it gives useful positions only after
        // InlitDrawParameters has run.
        float totalWidth = _offsetX * 3;
        // With the slider width added back in, xPos reduces to _tableLeft +
        // i*totalWidth/(_peqCount-1), so the bands spread evenly from the left edge to the right
        // edge.
        float onelen = (totalWidth - (_peqCount - 1) * _eqWidth) / (_peqCount - 1);
        Eq[] list = new Eq[_peqCount];
        float tickRange = (float)Math.abs(_maxTickGain - _minTickGain);
        float topToZero = (float)Math.abs(_maxTickGain-0);
        float Zheight = _tableHeight*topToZero/tickRange;
        if (EqItems == null) EqItems = new ArrayList<Item>();
        EqItems.clear();
        for (int i = 0; i < _peqCount; i++)
        {
            float xPos = _tableLeft + onelen*i + _eqWidth * i;
            float L1 = xPos - _tableLeft;
            // Frequency from x: 20*2^(log2(1000)*L1/totalWidth) = 20*1000^(L1/totalWidth). With 31
            // bands, band 10 gets 200 Hz, band 20 gets 2000 Hz and band 30 gets 20000 Hz. At band
            // 0, L1 is 0, rat1 becomes infinite and the result is 20 Hz.
            float rat1 = _offsetX * 3 / L1;
            float rat2 = (float) (Math.log(1000) / Math.log(2));
            float horvalue = (float) Math.pow(2, rat2 / rat1) * 20;
            double fc = Math.ceil(horvalue);
            if (fc > 20000) fc = 20000;
            // Every band starts on the 0 dB line, which matches its gain of 0.
            float yPos =_tableTop + Zheight;
            list[i] = new Eq();
            list[i].Type = 0;
            list[i].Gain = 0;
            list[i].Q = 1;
            list[i].Bypass = 0;
            list[i].Fc = (int)fc;
            //绘制按钮item-------
            Item item = new Item();
            item.Type = 0;  //  0=Eq 1=HLp
            item.X = (int)xPos;
            item.Y = (int)yPos;
            item.Index = i;
            item.Name = i+"";
            item.Text = (i + 1 )+ "";
            if (item.Index>=_showNum)
                item.Visible = false;
            EqItems.add(item);
        }
        // The old array is replaced, so references taken earlier through getMainPeqList no longer
        // feed the drawing.
        _mainPeqList = list;
    }
    //初始化hLp
    public void InitiHlp()
    {
        // With no curves the main list is empty and no H/L sliders are left.
        if (_hLpCount == 0)
        {
            _mainHLpList = new Hlp[0];
            HlpItems.clear();
            return;
        }
        // The H/L sliders sit at the same 0 dB height as the bands but are pushed down by one and
        // two slider widths. This keeps them from covering the first and last band sliders.
        float tickRange = (float)Math.abs(_maxTickGain - _minTickGain);
        float topToZero = (float)Math.abs(_maxTickGain - 0);
        float Zheight = _tableHeight * topToZero / tickRange;
        HlpItems.clear();
        float yPos = _tableTop + Zheight;
        for (int i = 0; i < _hLpCount; i++)
        {
            //绘制按钮item
            Item itemH = new Item();
            itemH.Type = 1;
            itemH.Name = i + "_H";
            itemH.Text = "H";
            itemH.X = (int)_tableLeft;
            // H starts at the left edge (20 Hz) and L at the right edge (20 kHz), which matches
            // the default Fc values below.
            itemH.Y = (int)(_eqWidth + yPos);
            itemH.Index = i;
            itemH.BackColor = _colorList[i];
            HlpItems.add(itemH);
            //绘制按钮item
            Item itemL = new Item();
            itemL.Type = 2;
            itemL.Name = i + "_L";
            itemL.Text = "L";
            itemL.X = (int)(_tableLeft + _offsetX*3);
            itemL.Y = (int)(_eqWidth*2 + yPos);
            itemL.Index = i;
            itemL.BackColor = _colorList[i];
            HlpItems.add(itemL);

            // Element 0 is the filter the H slider drives and element 1 is the one the L slider
            // drives; both start bypassed.
            Hlp[] list = new Hlp[2];
            list[0] = new Hlp();
            list[0].Type = 0;           //low
            list[0].Bypass = 1;
            list[0].Fc = 20;
            list[0].Slope = 0;
            list[1] = new Hlp();
            list[1].Type = 1;          //high
            list[1].Bypass = 1;
            list[1].Fc = 20000;
            list[1].Slope = 0;
            _hLpList.put(i, list);
        }
        // The main list is the same array object as key 0, so edits through _mainHLpList and
        // through _hLpList.get(0) reach the same filters.
        _mainHLpList = _hLpList.get(0);
    }
    //region 绘制曲线数据
    private void DrawItem(Canvas canvas, Item item)
    {
        // Hidden items are neither drawn nor skipped by hit-testing, which checks every item in
        // the list.
        if (!item.Visible) return;

        if (_itemDrawImage)
        {
            // Bitmaps are decoded from resources on every draw; the selected band uses the select
            // image.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.p_normal);
            if (item.Type == 0)
            {
                if (item.Index == _currEqIndex)
                {
                    bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.p_select);
                }
            } else
            {
                if (_seletType == 1)
                {
                    if (item.Type == 1)
                    paint.setColor(_activeItemColor);
                    else
                    paint.setColor(_eqBtnColor);
                } else if (_seletType == 2)
                {
                    if (item.Type == 2)
                        paint.setColor(_activeItemColor);
                    else
                        paint.setColor(_eqBtnColor);
                } else  paint.setColor(_eqBtnColor);
            }

            canvas.drawBitmap(bitmap, (float)(item.X - bitmap.getWidth() / 2), (float)(item.Y - bitmap.getHeight() / 2), paint);

            // Only bands have a gain to show.
            if (item.Type != 0) return;
            //增益文字
            paint.setColor(_eqBtnColor);
            // Gain is shown rounded to a whole number, using DecimalFormat's default rounding.
            DecimalFormat df = new DecimalFormat("######0");
            String show = df.format(_mainPeqList[item.Index].Gain);
            Rect rect = new Rect();
            paint.getTextBounds(show, 0, show.length(), rect);
            canvas.drawText(show, (float)item.X - rect.width() /2 - 2, (float)item.Y - rect.height() - 5, paint);
        }
        else
        {
            //===================绘制滑块========================
            if (item.Type == 0)
            {
                if (_seletType == 0)
                {
                    paint.setColor(( item.Index == _currEqIndex) ? _activeItemColor : _eqBtnColor);
                } else  paint.setColor(_eqBtnColor);
            } else
            {
                if (_seletType == 1)
                {
                    paint.setColor((item.Type == 1) ? _activeItemColor : _eqBtnColor);
                } else if (_seletType == 2)
                {
                    paint.setColor((item.Type == 2) ? _activeItemColor : _eqBtnColor);
                } else  paint.setColor(_eqBtnColor);
            }
            // The shared paint is left in STROKE, FILL and CENTER states here; onDraw resets the
            // text size and alignment it needs on the next frame.
            paint.setStrokeWidth(15);
            paint.setStyle(Paint.Style.STROKE);
            // The radius uses integer division, so a 56 px slider gets a 27 px ring with a 15 px
            // stroke.
            canvas.drawCircle((float)item.X, (float)item.Y, _eqWidth / 2-1, paint);
            paint.setStyle(Paint.Style.FILL);
            // Only the current band gets the red center disc; H/L sliders never do.
            if (item.Type == 0 && item.Index == _currEqIndex)
            {
                paint.setColor(Color.RED);
                canvas.drawCircle((float)item.X, (float)item.Y, (_eqWidth-14) / 2, paint);
            }
            paint.setTextSize(30);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.WHITE);
            Rect rect = new Rect();
            paint.getTextBounds(item.Text, 0, item.Text.length(), rect);
            // Adding half the text height to the baseline centers the label vertically in the
            // circle.
            canvas.drawText(item.Text,(float)item.X,(float)item.Y+rect.height()/2,paint);
            if (item.Type != 0) return;
            // The gain value is drawn larger, above the band's circle.
            paint.setTextSize(45);
            paint.setColor(_eqBtnColor);
            DecimalFormat df = new DecimalFormat("######0");
            String show = df.format(_mainPeqList[item.Index].Gain);
            Rect showRect= new Rect();
            paint.getTextBounds(show, 0, show.length(), showRect);
            canvas.drawText(show,(float)item.X,(float)item.Y-showRect.height()-10,paint);
        }
    }
    /**
     * Pixels per dB, set in InlitDrawParameters; it is 0 before the first layout, which flattens
     * every curve onto the 0 dB line.
     */
    private float _ratio=0;
    /**
     * Curves are drawn into an offscreen bitmap the size of the table, which is then drawn at the
     * table corner. Path coordinates are therefore table-relative, and anything outside the table
     * is clipped.
     */
    private void DrawCurveList(Canvas canvas)
    {

        if (_mainPeqList == null) return;
        if (_mainHLpList == null) return;
        if (_yOutList == null) return;

        float mintop=0;
        float maxtop=_tableHeight;
        // A table size of 0 or less makes createBitmap throw, so this relies on
        // InlitDrawParameters having set a positive size.
        Bitmap bitmap = Bitmap.createBitmap((int) _tableWidth, (int)_tableHeight, Bitmap.Config.ARGB_8888);
        Canvas bcanv = new Canvas(bitmap);
        paint.setStrokeWidth(3);
        if (_peqList != null) {

            Hlp[] hlps=new Hlp[2];
            Eq[] fpeq=new Eq[1];
          // A curve without its own H/L pair uses the main pair or two empty slots, but it passes
          // a count of 0, so only its bands shape it.
          if (_hLpCount > 0) hlps=_mainHLpList;
          for (int key : _peqList.keySet())
            {
                if (_peqList.get(key) == null) continue;

               fpeq[0]=_peqList.get(key)[0];
               int hlpcount=0;
               //hlp
               if (_hLpList != null && _hLpList.get(key) != null) { hlps=_hLpList.get(key);hlpcount=2; }
               // _yOutList is shared, so each curve's values are read right after its call and
               // then overwritten by the next curve.
               FilterCurve.FilterCurve(_peqList.get(key), _peqList.get(key).length, hlps, hlpcount, _yOutList, _pixl, _minHz, _maxHz);

                Path path = new Path();
                path.moveTo( -2, std_y - _ratio * (float)_yOutList[0]);
                for (int i = 0; i < _yOutList.length; i++) {
                    //循环连接点
                    float tx = (float)(i-2);
                    // Subtracting _tableTop turns view Y into bitmap Y; shifting x by 2 moves each
                    // sample two pixels left.
                    float ty = std_y - _ratio * (float)_yOutList[i] - _tableTop;
                    // Values beyond the table are pinned 2 px outside it, so the clipped line
                    // leaves the visible edge instead of bending along it.
                    if (ty > maxtop) { ty = maxtop + 2; } else if (ty < mintop) { ty = mintop - 2; }
                    path.lineTo(tx, ty);
                }

                paint.setColor(curveColor(key));
                bcanv.drawPath(path, paint);
            }
        }
        else if(_hLpList!=null)
        {
            Hlp[] hlps = new Hlp[2];
            Eq[] fpeq=new Eq[0];
            for (int key:_hLpList.keySet())
            {
                // Key 0 is _mainHLpList, which the main curve below already draws.
                if (key == 0 || _hLpList.get(key) == null) continue;
                // In this branch there is no band data, so each curve with a key other than 0 is
                // drawn from its H/L pair alone with an empty band array.
                if (_hLpList.size() > 0) { hlps=_hLpList.get(key);}
                FilterCurve.FilterCurve(fpeq, fpeq.length, hlps, hlps.length, _yOutList, _pixl, _minHz, _maxHz);
                Path path = new Path();
                path.moveTo( -2, std_y - _ratio * (float)_yOutList[0]);
                for (int i = 0; i < _yOutList.length; i++) {
                    //循环连接点
                    float tx = (float)(i-2);
                    float ty = std_y - _ratio * (float)_yOutList[i] - _tableTop;
                    if (ty > maxtop) { ty = maxtop + 2; } else if (ty < mintop) { ty = mintop - 2; }
                    path.lineTo(tx, ty);
                }
                paint.setColor(curveColor(key));
                bcanv.drawPath(path, paint);
            }
        }

        // The main curve is computed last, so it is painted over the others and _yOutList holds
        // its values after the draw.
        FilterCurve.FilterCurve(_mainPeqList, _peqCount, _mainHLpList, _mainHLpList.length, _yOutList, _pixl, _minHz, _maxHz);
        Path path = new Path();
        Path path_fill=new Path();
        paint.setAntiAlias(true);
        // The stroke path is table-relative. The fill path traces the curve one pixel higher so
        // that the stroke covers the fill's top edge.
        path.moveTo( 0,std_y - _ratio * (float)_yOutList[0] - _tableTop);
        path_fill.moveTo(0, std_y - _ratio * (float)_yOutList[0]);//从起点开始
        float lefty=0,leftx=0,tx=0,ty=0;
        for (int i=0; i< _yOutList.length;i++) {

            //循环连接点
            tx = (float)(i-2);
            ty = std_y - _ratio * (float)_yOutList[i] - _tableTop;

            if (ty > maxtop) { ty = maxtop + 2; } else if (ty < mintop) { ty = mintop - 2; }
            path.lineTo(tx,ty);
            if (i == 0) { lefty = ty;leftx = tx; }

            path_fill.lineTo(tx,ty-1);

        }

        //底部垂直线
        int hl = (int)(maxtop - lefty);
        //底部填充
        for (int i = 0; i < hl; i++)
        {
            // The fill outline runs down a vertical line right of the curve, from the first
            // sample's height to the table bottom; this lies past the bitmap's right edge.
            path_fill.lineTo(_tableLeft + _tableWidth, i + lefty);
        }

        //闭合
        for (int i = 0; i < _tableWidth; i++)
        {
            // It then returns leftward along a line at or below the bitmap's bottom edge, and
            // close() shuts the region, so the visible shading lies under the curve.
            path_fill.lineTo(-i + leftx + _tableWidth, _tableTop + _tableHeight);
        }
        path_fill.close();
        // The fill is painted before the stroke so the curve line stays on top; the alpha of 50
        // makes the shading faint.
        paint.setColor(Color.DKGRAY);
        paint.setAlpha(50);
        paint.setStyle(Paint.Style.FILL);
        bcanv.drawPath(path_fill, paint);

        paint.setColor(this._mainCurveColor);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        bcanv.drawPath(path, paint);
        canvas.drawBitmap(bitmap, this._tableLeft, this._tableTop, paint);
        // The bitmap is created and recycled on every draw, after it has been copied onto the view
        // canvas.
        bitmap.recycle();//销毁
    }

    //endregion
    //region onDraw
    //绘制事件
    @Override
    protected void onDraw(Canvas canvas) {
        // The shared paint carries state from the previous frame, so style, color, alpha and
        // stroke width are reset before the grid is drawn.
        super.onDraw(canvas);
        Log.i("onDraw","onDraw begin--------");
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAlpha(150);
        paint.setStrokeWidth(1);
        //region  实例横向线
        for (int i = 1; i < _decCount; i++)/* 绘制画布背景 横坐标 白色 线  底部刻度已通过canvas.drawText完成*/
        {
            // This draws only the inner horizontal lines; the top and bottom borders are drawn
            // separately further down.
            canvas.drawLine(_tableLeft, _tableTop + _offsetY * i, _tableWidth + _tableLeft, _tableTop + _offsetY * i, paint);
        }
        // This is the right border of the table, the 20 kHz line.
        canvas.drawLine(_tableLeft+_offsetX*3, _tableTop, _tableLeft + _offsetX*3, _tableTop + _offsetY * _decCount, paint);
        //endregion
        //region 分割竖线
        for (int i = 0; i < 8; i++)
        {
            // Each pass draws the 20–90 Hz line of the first decade and the matching lines for
            // 200–900 Hz and 2k–9 kHz.
            float left_dec = _tableLeft + _pStepList[i]- _pStepList[0];
            canvas.drawLine(left_dec, _tableTop, left_dec, _tableTop + _offsetY * _decCount, paint);// 上下坐标
            //first
            float center=_tableLeft+_offsetX+_pStepList[i]- _pStepList[0];
            canvas.drawLine(center, _tableTop, center, _tableTop + _offsetY * _decCount, paint);//中间
            //second
            float right = _tableLeft + _offsetX*2 + _pStepList[i]- _pStepList[0];
            canvas.drawLine(right, _tableTop, right, _tableTop + _offsetY * _decCount, paint);//右边
        }
        //third
        for (int i = 1; i < 4; i++)
        {
             // These are the 100 Hz, 1 kHz and 10 kHz lines: one decade step from 10 Hz, shifted
             // by the 20 Hz offset.
             float onecenter=  _tableLeft + _offsetX * i-_pStepList[0];
            canvas.drawLine(onecenter, _tableTop, onecenter, _tableTop + _offsetY * _decCount, paint);
        }
        //非渐变线
        canvas.drawLine(_tableLeft, _tableTop, _tableWidth + _tableLeft, _tableTop, paint); //顶部线
        canvas.drawLine(_tableLeft, _tableTop + _offsetY * _decCount, _tableWidth + _tableLeft, _tableTop + _offsetY * _decCount, paint); //底部
        //endregion
        //region//画布左右刻度
        paint.setTextSize(_tickTextSize);

        // The text size set above is needed because DrawItem leaves the paint at size 45.
        for (int i = 0; i <= _decCount; i += _tickStept)        //刻度
        {
            // Row i sits i*3 dB below +18, so with a step of 2 the labels fall every 6 dB.
            int vl = _maxTickGain - _steptGain * i;
            String text = vl + "";
            if (vl == 0)
                text = vl + "dB";
            else if (vl > 0)
                text = "+" + vl;
            Rect rec = new Rect();
            paint.getTextBounds(text, 0, text.length(), rec);
            // DrawItem leaves the paint CENTER-aligned. Resetting it to LEFT here keeps these
            // labels, and the frequency labels below, which center themselves by subtracting half
            // their width, in the right place.
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, _tableLeft - rec.width() - _eqWidth / 2 - 5, _tableTop + _offsetY * i + (rec.height() / 2) - 2, paint);
        }
        //刻度
        Rect rect = new Rect();
        paint.getTextBounds("20", 0, "20".length(), rect);
        // Each frequency label x comes from the same log mapping as the grid: 20 Hz at _tableLeft,
        // 50 Hz at offset _pStepList[3]-_pStepList[0], and so on.
        canvas.drawText("20", _tableLeft - rect.width() / 2, _tableTop + _offsetY * _decCount + rect.height() + 5, paint);

        paint.getTextBounds("50", 0, "50".length(), rect);
        canvas.drawText("50", _tableLeft+_pStepList[3]-_pStepList[0] - rect.width() / 2, _tableTop + _offsetY * _decCount + rect.height() + 5, paint);
        paint.getTextBounds("100", 0, "100".length(), rect);
        canvas.drawText("100", _tableLeft + _offsetX-_pStepList[0] - rect.width() / 2, _tableTop + _offsetY * _decCount + rect.height() + 5, paint);
        paint.getTextBounds("200", 0, "200".length(), rect);
        // One full decade right of the 20 Hz origin is 200 Hz, so this needs no _pStepList
        // correction.
        canvas.drawText("200", _tableLeft + _offsetX * 1 - rect.width() / 2, _tableTop + _offsetY * _decCount + rect.height() + 5, paint);
        paint.getTextBounds("500", 0, "500".length(), rect);
        canvas.drawText("500", _tableLeft + _offsetX * 1+_pStepList[3]-_pStepList[0] - rect.width() / 2, _tableTop + _offsetY * _decCount  + rect.height() + 5, paint);
        paint.getTextBounds("1k", 0, "1k".length(), rect);
        canvas.drawText("1k", _tableLeft + _offsetX * 2-_pStepList[0] - rect.width() / 2, _tableTop + _offsetY * _decCount  + rect.height() + 5, paint);
        paint.getTextBounds("2k", 0, "2k".length(), rect);
        canvas.drawText("2k", _tableLeft + _offsetX * 2 - rect.width() / 2, _tableTop + _offsetY * _decCount  + rect.height() + 5, paint);
        paint.getTextBounds("5k", 0, "5k".length(), rect);
        canvas.drawText("5k", _tableLeft + _offsetX * 2+_pStepList[3]-_pStepList[0] - rect.width() / 2, _tableTop + _offsetY * _decCount  + 3 + rect.height() + 5, paint);
        paint.getTextBounds("10k", 0, "10k".length(), rect);
        canvas.drawText("10k", _tableLeft + _offsetX * 3-_pStepList[0] - rect.width() / 2, _tableTop + _offsetY * _decCount  + 3 + rect.height() + 5, paint);
        paint.getTextBounds("20kHz", 0, "20kHz".length(), rect);
        canvas.drawText("20kHz", _tableLeft + _offsetX * 3 - rect.width() / 2 - 8, _tableTop + _offsetY * _decCount  + 3 + rect.height() + 5, paint);
        //endregion
        paint.setStyle(Paint.Style.STROKE);
        //---draw curve
        //region//曲线绘制
        DrawCurveList(canvas);
        // EqItems and HlpItems are painted after the curves so the sliders sit on top, bands first
        // and H/L second.
        paint.setStyle(Paint.Style.FILL);
        //endregion

        //---draw item
        if(EqItems==null||HlpItems==null) return;
        // With items hidden, drags are ignored as well, because moveItem checks the same flag.
        if(!_isDrawItem) return;
        for(int i=0;i<EqItems.size();i++)
            this.DrawItem(canvas,EqItems.get(i));
        for(int i=0;i<HlpItems.size();i++)
            this.DrawItem(canvas,HlpItems.get(i));

    }
    //endregion

    //region TouchList
    //触屏事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();//在View内的横坐标
        final float y = event.getY();//在View内的纵坐标

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every press clears the old selection and notifies the click listener before any
                // hit test, even when nothing is hit.
                _selectItem=null;
                //判断Eq坐标
            //--触摸其他点------
                if (clickCallback != null)
                {
                    synchronized (clickCallback)
                    {
                        clickCallback.clickCallback(this);
                    }
                }

            //Eq 坐标判断
                for(int i=0;i<EqItems.size();i++)
                {
                    double distanceX = Math.abs(EqItems.get(i).X - x);
                    double distanceY = Math.abs(EqItems.get(i).Y - y);
                    // A hit means a distance within half the slider width. With a width of 56, a
                    // touch 20 px right and 20 px down gives an int of sqrt(800) = 28, which is
                    // not over 28, so it counts as a hit.
                    int distance = (int)Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));
                    if (distance > _eqWidth/2) continue;
                    _selectItem = EqItems.get(i);
                    // Bands are tested before H/L sliders, so where they overlap the first
                    // matching band wins.
                    _currEqIndex = i;
                    _seletType=0;
                    // 绘制
                    invalidate();
                    if (pressCallback != null)
                    {
                        synchronized (pressCallback)
                        {
                            pressCallback.onPressCallback(this, 0, i);
                        }
                    }
                    break;
                }
            //Hlp 坐标判断
                if(_selectItem==null)
                {
                    // An H/L hit leaves _currEqIndex unchanged.
                    for(int i=0;i<HlpItems.size();i++)
                    {
                        double distanceX = Math.abs(HlpItems.get(i).X - x);
                        double distanceY = Math.abs(HlpItems.get(i).Y - y);
                        int distance = (int)Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));
                        if (distance > _eqWidth/2) continue;
                        _selectItem = HlpItems.get(i);
                        _seletType=_selectItem.Type;
                        // 绘制
                        invalidate();
                        if (pressCallback != null)
                        {
                            synchronized (pressCallback)
                            {
                                // The index passed here is the position in HlpItems (0 = H of
                                // curve 0, 1 = L of curve 0, …), not the item's curve Index.
                                pressCallback.onPressCallback(this, _seletType, i);
                            }
                        }
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                 // After release, move events do nothing until the next press selects an item.
                 _selectItem=null;
                break;
            case MotionEvent.ACTION_MOVE:
                moveItem(x, y);
                break;
            default:
                break;
        }

        // Returning true for every action keeps the whole gesture coming to this view.
        return true;
    }
    //endregion

    /**
     * 绘制eq滑块坐标移动事件
     * @param x
     * @param y
     */
    private void moveItem(double x, double y) {
        if (_selectItem == null) return;
        if(!_isDrawItem) return;
        // The allowed Y band is the -15..15 dB span inside the ±18 dB table: from _tableTop +
        // height*3/36 down to _tableTop + height*33/36.
        double tickRange = Math.abs(_maxTickGain - _minTickGain);  //gain范围
        double maxv = Math.abs(_maxTickGain - _maxGain);
        double f2_height = _tableHeight * maxv / tickRange;        //对应最大值Y坐标
        //最小gain对应的Y坐标值
        double topToMinGain = Math.abs(_maxTickGain - _minGain);
        double min_v = _tableHeight * topToMinGain / tickRange;
        double minTop = _tableTop + f2_height;
        double maxTop = _tableTop + min_v;
        // X is held inside the table, so L1 stays in 0..totalWidth and fc stays within about
        // 20..20000 Hz.
        if (x < _tableLeft) x = _tableLeft;
        if (x > _tableLeft + _tableWidth) x = _tableLeft + _tableWidth;
        if (y < minTop) y = minTop;
        if (y > maxTop) y = maxTop;
        //region 获取fc坐标值
        double L1 = x - _tableLeft;
        double rat1 = _offsetX * 3 / L1;
        double rat2 = (float) (Math.log(1000) / Math.log(2));
        double horvalue = (float) Math.pow(2, rat2 / rat1) * 20;
        double fc = Math.ceil(horvalue);
        if (fc > 20000) fc = 20000;
        //endregion
        if (_seletType == 0)    //选择滑块Eq
        {
            double Tempgain = y - _tableTop;         //点击滑块的当前值
            double l_height = _tableHeight;
            double prection_gain = _maxTickGain - _minTickGain;                    //精度
            double tempvalue = Tempgain / l_height * prection_gain;         //当前长度下可变化的值
            // Gain falls linearly from +18 at the table top. With a table height of 360 and y 90
            // px below the top, gain = 18 - 90/360*36 = 9 dB.
            double gain = _maxTickGain - tempvalue;
            String pec="###0";
            // _gainPec 2 builds the pattern "###0.00"; the gain is formatted and parsed back,
            // which rounds it to that many decimals.
            if(_gainPec>0) {pec+= ".";for (int i = 0; i < _gainPec; i++)pec += "0";}
            DecimalFormat df = new DecimalFormat(pec);
            String show =df.format(gain);
            if(show.equals("-0")) { }
            try { _mainPeqList[_selectItem.Index].Gain = df.parse(show).floatValue(); } catch (java.text.ParseException e) { _mainPeqList[_selectItem.Index].Gain = (float)gain; }
            float vall = (float)Math.abs(_maxTickGain - _minTickGain);
            float vgain = Math.abs(_maxTickGain - _mainPeqList[_selectItem.Index].Gain);
            // Y is recomputed from the rounded gain, so the slider snaps to the stored value
            // rather than following the finger exactly.
            _selectItem.Y = _tableTop + _tableHeight * (vgain / vall);
            if (_optType == 0)
            {
                _selectItem.X = x;
                _mainPeqList[_selectItem.Index].Fc = (int)fc;
            }
        } else if (_seletType == 1)     //选择滑块 H
        {
            // The H frequency may not pass the L frequency. When it would, it is pinned to L's Fc
            // and the slider X is placed by the log mapping for that frequency. H/L drags change
            // only X.
            if (fc > _mainHLpList[1].Fc) {
                fc = _mainHLpList[1].Fc;
                _mainHLpList[0].Fc = (int)fc;
                _selectItem.X = _tableLeft + ((float)Math.log10(fc) - 1) * _offsetX-_pStepList[0];
            } else {
                _mainHLpList[0].Fc = (int)fc;
                _selectItem.X = x;
            }
        } else if (_seletType == 2) //选择滑块 L
        {
            // This mirrors H: L may not go below H's Fc.
            if (fc < _mainHLpList[0].Fc) {
                fc = _mainHLpList[0].Fc;
                _mainHLpList[1].Fc = (int)fc;
                _selectItem.X = _tableLeft + ((float)Math.log10(fc) - 1) * _offsetX-_pStepList[0];
            } else {

                _mainHLpList[1].Fc = (int)fc;
                _selectItem.X = x;
            }
        }
        invalidate();
        if (valueChanged != null)
        {
            synchronized (valueChanged)
            {
                // The index passed here is the item's Index: the band number, or the curve number
                // for H/L. It differs from the HlpItems position passed on press.
                valueChanged.onValueChanged(this, _seletType, _selectItem.Index);
            }
        }
    }

    //region APP_PUBLIC
  //设置Eq值
    public void setEq(int eqIndex, byte type, float fc, float gain, float Qvalue, byte bypass)
    {
        // The band index must exist in EqItems and _mainPeqList. Gain is not clamped here, so
        // values beyond ±15 place the slider outside the drag range.
        Item item=EqItems.get(eqIndex);
        float vall = (float)Math.abs(_maxTickGain - _minTickGain);
        // The gain maps to Y as the drag does, in reverse: for example, 6 dB gives 12/36, one
        // third of the way down the table.
        float vgain = Math.abs(_maxTickGain - gain);
        item.Y=_tableTop+_tableHeight * (vgain / vall);
        // Inverse of the drag mapping; fc must be above 0 for log10. For example, 1000 Hz gives
        // (3-1-0.301)*_offsetX, and 20*1000^(1.699/3) is back at 1000.
        item.X=_tableLeft + ((float)Math.log10(fc) - 1) * _offsetX-_pStepList[0];
        _mainPeqList[eqIndex].Gain = gain;
        _mainPeqList[eqIndex].Fc = (int)fc;
        _mainPeqList[eqIndex].Type = type;
        _mainPeqList[eqIndex].Q = Qvalue;
        _mainPeqList[eqIndex].Bypass = bypass;
        invalidate();
    }
    //hlp
    public void setHlp(int type, float fc, byte slope, byte bypass)
    {
        // Type 1 selects the H slider and anything else the L slider, for curve 0 only. It
        // silently does nothing when that slider does not exist, for example after setHlpCount(0).
        Item item = this.GetHlpItem(0,type);
        if(item==null) return;
        item.X=_tableLeft + ((float)Math.log10(fc) - 1) * _offsetX-_pStepList[0];
        // The H slider's values go to element 0 and the L slider's to element 1, matching the
        // pairing used in moveItem.
        if (item.Type == 1)
        {
            _mainHLpList[0].Fc = fc;
            _mainHLpList[0].Slope = slope;
            _mainHLpList[0].Bypass = bypass;
        } else
        {
            _mainHLpList[1].Fc = fc;
            _mainHLpList[1].Slope = slope;
            _mainHLpList[1].Bypass = bypass;
        }
        invalidate();
    }
    private Item GetHlpItem(int index,int type)
    {
        if(HlpItems==null) return null;
        // A linear search for the first item matching both the curve index and the slider type.
        for(int i=0;i<HlpItems.size();i++)
        {
                if(HlpItems.get(i).Index==index&&HlpItems.get(i).Type==type)
                    return HlpItems.get(i);
        }
        return null;
    }
    //endregion
    //===========================other method

    public void SetOtherEq(int index, int eqIndex, byte type, float fc, float gain, float Qvalue, byte bypass)
    {
        // setCurveCount must have run first. The curve's bands are made on first use, bypassed
        // until set.
        if(!_peqList.containsKey(index)) return;
        // The new array's length is the _peqCount at the time it is made; a later setPeqCount does
        // not resize it.
        if (_peqList.get(index) == null) {
            Eq[] list = new Eq[_peqCount];
            for (int i = 0; i < _peqCount; i++) { list[i] = new Eq(); list[i].Bypass = 1; }
            _peqList.put(index, list);
        }
        // eqIndex must be below the array length. Only the model changes here; extra curves have
        // no sliders.
        _peqList.get(index)[eqIndex].Gain = gain;
        _peqList.get(index)[eqIndex].Fc = fc;
        _peqList.get(index)[eqIndex].Type = type;
        _peqList.get(index)[eqIndex].Q = Qvalue;
        _peqList.get(index)[eqIndex].Bypass = bypass;
        invalidate();
    }
    //other hlp
    public void SetOtherHlp(int index, String HorL, float fc, byte slope, byte bypass)
    {
        // Only keys already in _hLpList, from InitiHlp or addHlpList, can be edited.
        if(!_hLpList.containsKey(index)) return;
        // Any string other than "H" edits element 1, the L filter.
        if ("H".equals(HorL))
        {
            _hLpList.get(index)[0].Fc = fc;
            _hLpList.get(index)[0].Slope = slope;
            _hLpList.get(index)[0].Bypass = bypass;
        } else
        {
            _hLpList.get(index)[1].Fc = fc;
            _hLpList.get(index)[1].Slope = slope;
            _hLpList.get(index)[1].Bypass = bypass;
        }
        invalidate();
    }
}
