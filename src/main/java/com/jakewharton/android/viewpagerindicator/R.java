package com.jakewharton.android.viewpagerindicator;

public final class R {

	public static final class attr {
		public static final int centered = 0x7f010003;
		public static final int checkedSrc = 0x7f01000a;
		public static final int fillColor = 0x7f010004;
		public static final int radius = 0x7f010005;
		public static final int snap = 0x7f010006;
		public static final int strokeColor = 0x7f010007;
		public static final int strokeWidth = 0x7f010008;
		public static final int circlePageIndicatorStyle = 0x7f010000;
		public static final int normalSrc = 0x7f010009;
		public static final int horizontalSpacing = 0x7f01000b;
		public static final int imagePageIndicatorStyle = 0x7f010002;
		public static final int clipPadding = 0x7f01000c;
		public static final int footerColor = 0x7f01000d;
		public static final int footerIndicatorStyle = 0x7f01000f;
		public static final int footerLineHeight = 0x7f01000e;
		public static final int footerIndicatorHeight = 0x7f010010;
		public static final int footerIndicatorUnderlinePadding = 0x7f010011;
		public static final int footerPadding = 0x7f010012;
		/**
		 * 选项颜色
		 */
		public static final int selectedColor = 0x7f010013;
		public static final int selectedBold = 0x7f010014;
		public static final int textColor = 0x7f010015;
		public static final int textSize = 0x7f010016;
		public static final int titlePadding = 0x7f010017;
		public static final int titlePageIndicatorStyle = 0x7f010001;
	}

	public static final class bool {
		public static final int default_circle_indicator_centered = 0x7f070000;
		public static final int default_circle_indicator_snap = 0x7f070001;
		public static final int default_title_indicator_selected_bold = 0x7f070002;
	}

	public static final class color {
		public static final int default_circle_indicator_fill_color = 0x7f080000;
		public static final int default_circle_indicator_stroke_color = 0x7f080001;
		public static final int default_title_indicator_footer_color = 0x7f080002;
		public static final int default_title_indicator_selected_color = 0x7f080003;
		public static final int default_title_indicator_text_color = 0x7f080004;
	}

	public static final class dimen {
		public static final int default_circle_indicator_radius = 0x7f090000;
		public static final int default_circle_indicator_stroke_width = 0x7f090001;
		public static final int default_title_indicator_clip_padding = 0x7f090002;
		public static final int default_title_indicator_footer_indicator_height = 0x7f090004;
		public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f090005;
		public static final int default_title_indicator_footer_line_height = 0x7f090003;
		public static final int default_title_indicator_footer_padding = 0x7f090006;
		public static final int default_title_indicator_text_size = 0x7f090007;
		public static final int default_title_indicator_title_padding = 0x7f090008;
	}

	public static final class drawable {
		public static final int default_image_normal = 0x7f0200e4;
		public static final int default_image_selected = 0x7f0200e5;
	}

	public static final class id {
		public static final int none = 0x7f060000;
		public static final int triangle = 0x7f060001;
		public static final int underline = 0x7f060002;
	}

	public static final class integer {
		public static final int default_title_indicator_footer_indicator_style = 0x7f0a0000;
	}

	public static final class style {
		public static final int Theme_PageIndicatorDefaults = 0x7f0b0000;
		public static final int Widget_CirclePageIndicator = 0x7f0b0001;
		public static final int Widget_ImagePageIndicator = 0x7f0b0002;
		public static final int Widget_TitlePageIndicator = 0x7f0b0003;
	}

	public static final class styleable {
		/**
		 * Attributes that can be used with a CirclePageIndicator.
		 * 
		 * @see #CirclePageIndicator_centered
		 * @see #CirclePageIndicator_fillColor
		 * @see #CirclePageIndicator_radius
		 * @see #CirclePageIndicator_snap
		 * @see #CirclePageIndicator_strokeColor
		 * @see #CirclePageIndicator_strokeWidth
		 */
		public static final int[] CirclePageIndicator = { 0x7f010003,
				0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008 };
		/**
		 * <p>
		 * This symbol is the offset where the {@link #centered} attribute's
		 * value can be found in the {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_centered = 0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #fillColor} attribute's
		 * value can be found in the {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_fillColor = 1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #radius} attribute's value
		 * can be found in the {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_radius = 2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #snap} attribute's value
		 * can be found in the {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_snap = 3;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #strokeColor} attribute's
		 * value can be found in the {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_strokeColor = 4;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #strokeWidth} attribute's
		 * value can be found in the {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_strokeWidth = 5;
		/**
		 * Attributes that can be used with a ImagePageIndicator.
		 * 
		 * @see #ImagePageIndicator_checkedSrc
		 * @see #ImagePageIndicator_horizontalSpacing
		 * @see #ImagePageIndicator_normalSrc
		 */
		public static final int[] ImagePageIndicator = { 0x7f010009,
				0x7f01000a, 0x7f01000b };
		/**
		 * <p>
		 * This symbol is the offset where the {@link #checkedSrc} attribute's
		 * value can be found in the {@link #ImagePageIndicator} array.
		 */
		public static final int ImagePageIndicator_checkedSrc = 1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #horizontalSpacing}
		 * attribute's value can be found in the {@link #ImagePageIndicator}
		 * array.
		 */
		public static final int ImagePageIndicator_horizontalSpacing = 2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #normalSrc} attribute's
		 * value can be found in the {@link #ImagePageIndicator} array.
		 */
		public static final int ImagePageIndicator_normalSrc = 0;
		/**
		 * Attributes that can be used with a TitlePageIndicator.
		 * 
		 * @see #TitlePageIndicator_clipPadding
		 * @see #TitlePageIndicator_footerColor
		 * @see #TitlePageIndicator_footerIndicatorHeight
		 * @see #TitlePageIndicator_footerIndicatorStyle
		 * @see #TitlePageIndicator_footerIndicatorUnderlinePadding
		 * @see #TitlePageIndicator_footerLineHeight
		 * @see #TitlePageIndicator_footerPadding
		 * @see #TitlePageIndicator_selectedBold
		 * @see #TitlePageIndicator_selectedColor
		 * @see #TitlePageIndicator_textColor
		 * @see #TitlePageIndicator_textSize
		 * @see #TitlePageIndicator_titlePadding
		 */
		public static final int[] TitlePageIndicator = { 0x7f01000c,
				0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
				0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
				0x7f010017 };
		/**
		 * <p>
		 * This symbol is the offset where the {@link #clipPadding} attribute's
		 * value can be found in the {@link #TitlePageIndicator} array.
		 */
		public static final int TitlePageIndicator_clipPadding = 0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #footerColor} attribute's
		 * value can be found in the {@link #TitlePageIndicator} array.
		 */
		public static final int TitlePageIndicator_footerColor = 1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #footerIndicatorHeight}
		 * attribute's value can be found in the {@link #TitlePageIndicator}
		 * array.
		 */
		public static final int TitlePageIndicator_footerIndicatorHeight = 4;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #footerIndicatorStyle}
		 * attribute's value can be found in the {@link #TitlePageIndicator}
		 * array.
		 */
		public static final int TitlePageIndicator_footerIndicatorStyle = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link #footerIndicatorUnderlinePadding} attribute's value can be
		 * found in the {@link #TitlePageIndicator} array.
		 */
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 5;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #footerLineHeight}
		 * attribute's value can be found in the {@link #TitlePageIndicator}
		 * array.
		 */
		public static final int TitlePageIndicator_footerLineHeight = 2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #footerPadding} attribute's
		 * value can be found in the {@link #TitlePageIndicator} array.
		 */
		public static final int TitlePageIndicator_footerPadding = 6;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #selectedBold} attribute's
		 * value can be found in the {@link #TitlePageIndicator} array.
		 */
		public static final int TitlePageIndicator_selectedBold = 8;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #selectedColor} attribute's
		 * value can be found in the {@link #TitlePageIndicator} array.
		 */
		public static final int TitlePageIndicator_selectedColor = 7;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #textColor} attribute's
		 * value can be found in the {@link #TitlePageIndicator} array.
		 */
		public static final int TitlePageIndicator_textColor = 9;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #textSize} attribute's
		 * value can be found in the {@link #TitlePageIndicator} array.
		 */
		public static final int TitlePageIndicator_textSize = 10;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #titlePadding} attribute's
		 * value can be found in the {@link #TitlePageIndicator} array.
		 */
		public static final int TitlePageIndicator_titlePadding = 11;
		/**
		 * <p>
		 * Attributes that tell which page indicator style to use.
		 * 
		 * @see #ViewPagerIndicator_circlePageIndicatorStyle
		 * @see #ViewPagerIndicator_imagePageIndicatorStyle
		 * @see #ViewPagerIndicator_titlePageIndicatorStyle
		 */
		public static final int[] ViewPagerIndicator = { 0x7f010000,
				0x7f010001, 0x7f010002 };
		/**
		 * <p>
		 * This symbol is the offset where the {@link #circlePageIndicatorStyle}
		 * attribute's value can be found in the {@link #ViewPagerIndicator}
		 * array.
		 */
		public static final int ViewPagerIndicator_circlePageIndicatorStyle = 0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #imagePageIndicatorStyle}
		 * attribute's value can be found in the {@link #ViewPagerIndicator}
		 * array.
		 */
		public static final int ViewPagerIndicator_imagePageIndicatorStyle = 2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #titlePageIndicatorStyle}
		 * attribute's value can be found in the {@link #ViewPagerIndicator}
		 * array.
		 */
		public static final int ViewPagerIndicator_titlePageIndicatorStyle = 1;
	};
}
