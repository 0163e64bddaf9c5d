package com.cydero.fontain;

public final class R {
  public static final class attr {
    public static final int caps_mode=0x7f01001d;
    public static final int font_family=0x7f010022;
    public static final int font_weight=0x7f010023;
    public static final int font_width=0x7f010024;
  }

  public static final class id {
    public static final int BOLD=0x7f090010;
    public static final int BOOK=0x7f090011;
    public static final int EXTRA_BOLD=0x7f090012;
    public static final int EXTRA_NARROW=0x7f090019;
    public static final int EXTRA_WIDE=0x7f09001a;
    public static final int HAIRLINE=0x7f090013;
    public static final int LIGHT=0x7f090014;
    public static final int MEDIUM=0x7f090015;
    public static final int NARROW=0x7f09001b;
    public static final int NORMAL=0x7f090016;
    public static final int POSTER=0x7f090017;
    public static final int SEMI_BOLD=0x7f090018;
    public static final int WIDE=0x7f09001c;
    public static final int characters=0x7f09000b;
    public static final int fontain_tag_font=0x7f090003;
    public static final int fontain_tag_slope=0x7f090004;
    public static final int fontain_tag_weight=0x7f090005;
    public static final int fontain_tag_width=0x7f090006;
    public static final int none=0x7f09000c;
    public static final int sentences=0x7f09000d;
    public static final int title=0x7f09000e;
    public static final int words=0x7f09000f;
  }

  public static final class string {
    public static final int fontain_system_default=0x7f050057;
  }

  public static final class styleable {
    public static final int[] FontTextView=new int[]{0x7f01001d,0x7f010022,0x7f010023,0x7f010024};
    public static final int FontTextView_caps_mode=0;
    public static final int FontTextView_font_family=1;
    public static final int FontTextView_font_weight=2;
    public static final int FontTextView_font_width=3;
  }
}
