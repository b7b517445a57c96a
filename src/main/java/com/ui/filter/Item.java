package com.ui.filter;

/** A slider drawn on EqList. Type 0 = band, 1 = H, 2 = L. */
public class Item {
    public int Type;
    public double X;
    public double Y;
    public int Index;
    public String Name;
    public String Text;
    public boolean Visible = true;
    public int BackColor;
}
