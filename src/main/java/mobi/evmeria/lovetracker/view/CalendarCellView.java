/*
 * Draws one day cell of a month calendar as a custom Android view. The five-argument constructor
 * fixes the cell's pixel size, text size and icon bitmaps from the screen size. onMeasure reports
 * that fixed size, and onDraw paints grid lines, a today fill, a colored state strip, a selection
 * frame, the day number and a grid of icons, with each later layer covering earlier ones. The
 * selected, today, right-edge and bottom-edge flags are set from outside; only setSelect and
 * setToday redraw, so setRight and setBottom must be set before the cell is drawn. A null cell, or
 * a day of zero or less, shows only grid lines.
 */
package mobi.evmeria.lovetracker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.adapter.PeriodInfo;
import mobi.evmeria.lovetracker.obj.Cell;
import mobi.evmeria.lovetracker.obj.Love;
import mobi.evmeria.lovetracker.obj.Pill;
import mobi.evmeria.lovetracker.obj.User;
import mobi.evmeria.lovetracker.utils.IconCache;

public class CalendarCellView extends View {
	private int width, height, screenWidth = 0;
	private Context context;
	private Bitmap period;
	private Bitmap forecastPeriod;
	private Bitmap loveNums;
	private Bitmap pill;
	private Bitmap protect;
	private Paint paint;
	private float divLineWidth;
	private float density;
	private float fontSize;
	private boolean isSelect, isToday, isRight, isBottom;
	private User user;
	private Cell cell;

	public CalendarCellView(Context context) {
		super(context);
		this.context = context;
	}

	public CalendarCellView(Context context, User user, Cell cell, int screenWidth, int screenHeight) {
		this(context);
		this.context = context;
		this.user = user;
		this.cell = cell;
		this.screenWidth = screenWidth;
		// One seventh of the screen width minus twice the left margin, rounded to nearest:
		// screenWidth 480 with a 10 px margin gives 460 / 7 = 65.71, plus 0.5 truncates to 66.
		width = (int) ((screenWidth - context.getResources().getDimensionPixelSize(R.dimen.calendar_mar_left) * 2) / 7f + 0.5f);
		// A screen height of exactly 320 gets a fixed 28 px height; every other height makes the
		// cell square.
		if (screenHeight == 320) {
			height = 28;
		} else {
			height = width;
		}
		density = context.getResources().getDisplayMetrics().density;
		// The divider is half a density unit thick, so at density 1.5 it is 0.75 px.
		divLineWidth = density * 0.5f;
		fontSize = 16;
		// The first matching upper bound wins, so a width of 400 gives 26. These are raw pixel
		// sizes passed to setTextSize, not scaled by density.
		if(screenWidth<=240){
			fontSize = 12;
		}else if(screenWidth<=320){
			fontSize = 16;
		}else if(screenWidth<=480){
			fontSize = 26;
		}else if(screenWidth<=600){
			fontSize = 28;
		}else if(screenWidth<=640){
			fontSize = 34;
		}else if(screenWidth<=720){
			fontSize = 38;
		}else{
			fontSize = 48;
		}
		// Icons are fetched once here; drawIcons fetches any of them again if it has been recycled
		// since.
		period = IconCache.getIconFromCache(context, R.drawable.icon_period);
		forecastPeriod = IconCache.getIconFromCache(context, R.drawable.icon_forecast_period);
		loveNums = IconCache.getIconFromCache(context, R.drawable.icon_times);
		pill = IconCache.getIconFromCache(context, R.drawable.icon_pill);
		protect = IconCache.getIconFromCache(context, R.drawable.icon_protect);
		paint = new Paint();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored, so the cell always takes the size computed in
		// the constructor.
		super.setMeasuredDimension(width, height);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.TRANSPARENT);
		canvas.drawRect(0, 0, width, height, paint);

		// Order matters: the today fill is painted before the state strip and selection frame so
		// those stay visible on top of it.
		drawCalendarLine(canvas);
		if (cell != null && cell.getDay() > 0) {
			drawToday(canvas);
			// PERIOD_START, FORECAST_PERIOD_START and LOW share the low color; the other listed
			// states have their own colors, and unlisted states get no strip.
			switch (cell.getState()) {
			case PeriodInfo.PERIOD_START:
				drawStateRect(canvas, context.getResources().getColor(R.color.low_color));
				break;
			case PeriodInfo.FORECAST_PERIOD_START:
				drawStateRect(canvas, context.getResources().getColor(R.color.low_color));
				break;
			case PeriodInfo.OVULATION:
				drawStateRect(canvas, context.getResources().getColor(R.color.highest_color));
				break;
			case PeriodInfo.LOW:
				drawStateRect(canvas, context.getResources().getColor(R.color.low_color));
				break;
			case PeriodInfo.HIGH:
				drawStateRect(canvas, context.getResources().getColor(R.color.high_color));
				break;
			default:
				break;
			}

			drawSelectBackg(canvas);

			drawDay(canvas);
			drawIcons(canvas);
		}
	}

	/**
	 * 状态栏
	 * 
	 * @param canvas
	 * @param color
	 */
	private void drawStateRect(Canvas canvas, int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		// A strip 2 density units tall along the bottom edge.
		canvas.drawRect(0, height - 2 * density, width, height, paint);
	}

	/**
	 * 日期
	 * 
	 * @param canvas
	 */
	private void drawDay(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(fontSize);
		paint.setColor(Color.parseColor("#BBFFFFFF"));
		String day = cell.getDay() + "";
		// Right-aligns the number 3 units from the right edge; the baseline sits 3 units plus a
		// divider above the bottom, e.g. height 66 at density 1.5 gives 66 - 4.5 - 0.75 = 60.75.
		canvas.drawText(day, width - paint.measureText(day) - 3 * density, height - 3 * density - divLineWidth, paint);
	}

	/**
	 * 今日背景
	 * 
	 * @param canvas
	 */
	private void drawToday(Canvas canvas) {
		if (isToday()) {
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#660478"));
			paint.setAntiAlias(true);
			// Starting at divLineWidth leaves the top and left grid lines uncovered.
			canvas.drawRect(divLineWidth, divLineWidth, width, height, paint);
		}
	}

	/**
	 * 选中框
	 * 
	 * @param canvas
	 */
	private void drawSelectBackg(Canvas canvas) {
		if (isSelect()) {
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.setAntiAlias(true);
			// Four bars form a frame: top and left bars run from divLineWidth to three times it,
			// and the right and bottom bars are two divider widths thick along those edges.
			canvas.drawRect(divLineWidth, divLineWidth, width , divLineWidth*3, paint);
			canvas.drawRect(divLineWidth, divLineWidth, divLineWidth*3, height, paint);
			canvas.drawRect(width - divLineWidth*2, divLineWidth, width, height, paint);
			canvas.drawRect(divLineWidth, height- divLineWidth*2, width, height, paint);
		}
	}

	/**
	 * 项目
	 * 
	 * @param canvas
	 */
	private void drawIcons(Canvas canvas) {
		int count = 0;
		// 月经+
		if (period == null || period.isRecycled()) {
			period = IconCache.getIconFromCache(context, R.drawable.icon_period);
		}
		// Every icon slot uses the period icon's size, so the other icons are laid out as if they
		// had the same dimensions.
		int iconW = period.getWidth();
		int iconH = period.getHeight();
		int column = 0;// 列数
		
		// Columns per row; other widths divide by iconW - 2, which can give one more column, e.g.
		// width 66 and iconW 20 gives 3 here instead of 3 or fewer.
		if (screenWidth == 240 || screenWidth == 320) {
			column = width / iconW;
		}else{
			column = width /(iconW-2);
		}
		// A day has one state, so at most one period icon takes slot 0.
		if (cell.getState() == PeriodInfo.PERIOD_START) {
			if (period == null || period.isRecycled()) {
				period = IconCache.getIconFromCache(context, R.drawable.icon_period);
			}
			if (period != null && !period.isRecycled()) {
				// Slot count sits at column count % column and row count / column, scaled by the
				// icon size.
				canvas.drawBitmap(period, count % column * iconW, count / column * iconH, null);
				count++;
			}
		} else if (cell.getState() == PeriodInfo.FORECAST_PERIOD_START) {
			if (forecastPeriod == null || forecastPeriod.isRecycled()) {
				forecastPeriod = IconCache.getIconFromCache(context, R.drawable.icon_forecast_period);
			}
			if (forecastPeriod != null && !forecastPeriod.isRecycled()) {
				canvas.drawBitmap(forecastPeriod, count % column * iconW, count / column * iconH, null);
				count++;
			}
		}

		// 次数
		if (cell.getLoveArray().size() > 0) {
			if (loveNums == null || loveNums.isRecycled()) {
				loveNums = IconCache.getIconFromCache(context, R.drawable.icon_times);
			}
			float marX = 0;
			if (loveNums != null && !loveNums.isRecycled()) {
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setTextSize(10.f * density);
				// The count text is centered over its slot.
				float textX = count % column * iconW + (1f * iconW) / 2;

				// When the times icon takes the first slot, it and the following pill and protect
				// icons shift right by two divider widths to clear the left grid line.
				if (count == 0) {
					marX = 2 * divLineWidth;
					textX = textX + marX;
				} else {
					textX = textX - density / 3;
				}

				p.setColor(Color.parseColor("#CC00FF"));
				p.setTextAlign(Paint.Align.CENTER);
				Paint.FontMetrics fm = p.getFontMetrics();
				// 次数图标
				canvas.drawBitmap(loveNums, count % column * iconW + marX, count / column * iconH, null);
				// 次数
				canvas.drawText(cell.getLoveArray().size() + "", textX, (float) (iconH / 2 - fm.descent + Math.ceil(fm.descent - fm.ascent) / 2), p);
				count++;
			}
			// 避孕等
			boolean isProtect = false;
			boolean isPill = false;
			// Any record with a condom sets the protect flag, and any record with a non-empty pill
			// string sets the pill flag; the pill icon is placed before the protect icon.
			for (int i = 0; i < cell.getLoveArray().size(); i++) {
				Love love = cell.getLoveArray().get(i);
				if (love.isHaveCondom()) {
					isProtect = true;
				}
				String pillStr = Pill.getPillStr(love, user);
				if (!pillStr.equals("")) {
					isPill = true;
				}
			}
			if (isPill) {
				if (pill == null || pill.isRecycled()) {
					pill = IconCache.getIconFromCache(context, R.drawable.icon_pill);
				}
				if (pill != null && !pill.isRecycled()) {
					canvas.drawBitmap(pill, count % column * iconW + marX, count / column * iconH, null);
					count++;
				}
			}
			if (isProtect) {
				if (protect == null || protect.isRecycled()) {
					protect = IconCache.getIconFromCache(context, R.drawable.icon_protect);
				}
				if (protect != null && !protect.isRecycled()) {
					canvas.drawBitmap(protect, count % column * iconW + marX, count / column * iconH, null);
					count++;
				}
			}
		}
	}

	/**
	 * 绘制日历分隔线
	 * 
	 * @param canvas
	 */
	private void drawCalendarLine(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#44FFFFFF"));
		canvas.drawRect(0, 0, width, divLineWidth, paint);
		canvas.drawRect(0, 0, divLineWidth, height, paint);

		// Only edge cells draw right and bottom lines; inner borders come from the neighbouring
		// cells' top and left lines, so no line is doubled.
		if (isRight()) {
			canvas.drawRect(width - divLineWidth, 0, width, height, paint);
		}
		if (isBottom()) {
			canvas.drawRect(0, height - divLineWidth, width, height, paint);
		}
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
		invalidate();
	}

	public boolean isToday() {
		return isToday;
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
		invalidate();
	}

	public boolean isRight() {
		return isRight;
	}

	public void setRight(boolean isRight) {
		// No invalidate here, so the change shows only on the next redraw.
		this.isRight = isRight;
	}

	public boolean isBottom() {
		return isBottom;
	}

	public void setBottom(boolean isBottom) {
		this.isBottom = isBottom;
	}

}
