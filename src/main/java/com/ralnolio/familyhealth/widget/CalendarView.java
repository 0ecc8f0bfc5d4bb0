/*
 * Shows one month as a seven-column grid of day cells, with previous and next month buttons and a
 * close button, and reports day taps and close taps to a CalendarView.OnClickListener.
 * onFinishInflate binds the child views and builds the current month. After that, setDefaultDate,
 * showPreviousMonth and showNextMonth refill the shared dateEntities list through buildMonthDates,
 * which also records the shown month in currentYearMonth; each then notifies the adapter and sets
 * the month title. Header clicks go through SingleClickAspect.aroundClick and reach handleClick by
 * way of a ClickClosure; day taps go the same way through ItemClickListener.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class CalendarView extends LinearLayout implements View.OnClickListener {

    /**
     * Static description of onClick's execution, set once by the static block and used by every
     * onClick call to build a JoinPoint.
     */
    private static JoinPoint.StaticPart onClickPart;

    static {
        initJoinPoints();
    }

    private TextView monthText;
    private View prevButton, nextButton;
    private TextView closeButton;
    private RecyclerView recyclerView;
    private MyAdapter adapter;

    /**
     * Month on screen, as the string last passed to buildMonthDates: yyyy-MM for the current month
     * or after setDefaultDate, and yyyy-MM-dd after a month shift; its readers parse only the
     * leading yyyy-MM.
     */
    private String currentYearMonth;
    /**
     * Package-private so that handleClick and ItemClickListener.handleClick can read it; it may be
     * null, and both of them check for that.
     */
    OnClickListener listener;
    /**
     * Grid cells in display order, as whole Sunday-to-Saturday weeks that include padding days
     * from the neighbouring months; the adapter reads this field directly, so it is refilled in
     * place (or replaced in loadCurrentMonth) before each notifyDataSetChanged.
     */
    private ArrayList<DateEntity> dateEntities;
    /**
     * Index of the cell whose date string equals the argument of buildMonthDates; only a
     * yyyy-MM-dd argument can match, so for yyyy-MM input it keeps its previous value.
     */
    private int selectPosition = -1;
    /**
     * Day to highlight instead of today, in epoch milliseconds; 0 or less, which is the initial
     * value, means the current date is highlighted.
     */
    private long defaultDate;
    /**
     * Used by isToday and isFuture; parsing a yyyy-MM-dd string gives local midnight of that day.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static void initJoinPoints() {
        Factory factory = new Factory("CalendarView.java", CalendarView.class);
        onClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.CalendarView", "android.view.View", "v", "", "void"), 118);
    }

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every id must exist in the inflated layout, because the listener calls below use these
        // fields straight away.
        monthText = findViewById(R.id.tvMonth);
        prevButton = findViewById(R.id.ivPrev);
        nextButton = findViewById(R.id.ivNext);
        closeButton = findViewById(R.id.tvClose);
        recyclerView = findViewById(R.id.recyclerView);
        closeButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Runs last because it needs recyclerView, and loadCurrentMonth needs monthText, both
        // bound above.
        initRecyclerView();
    }

    private void initRecyclerView() {
        // Seven columns, one per weekday, which matches the whole-week padding added by
        // buildMonthDates.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 7);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        loadCurrentMonth();
    }

    private void loadCurrentMonth() {
        adapter.setSelectedDate("");
        dateEntities = new ArrayList<>();
        // An empty string makes buildMonthDates use the current month.
        dateEntities.addAll(buildMonthDates(""));
        adapter.notifyDataSetChanged();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1 in the title.
        monthText.setText(formatYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
    }

    public void setDefaultDate(long defaultDate) {
        // Needs onFinishInflate to have run first, since monthText, dateEntities and adapter are
        // used; the field is stored before the rebuild because createDateEntity reads it to pick
        // the highlighted cell.
        this.defaultDate = defaultDate;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(defaultDate);
        monthText.setText(formatYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
        dateEntities.clear();
        // formatMonth gives yyyy-MM, so the grid moves to the month that contains the default day.
        dateEntities.addAll(buildMonthDates(formatMonth(defaultDate)));
        adapter.notifyDataSetChanged();
    }

    private void showPreviousMonth() {
        dateEntities.clear();
        // shiftMonthDate reads currentYearMonth and buildMonthDates then replaces it with the new
        // month, so the title must be set after this line.
        dateEntities.addAll(buildMonthDates(shiftMonthDate(currentYearMonth, -1)));
        adapter.notifyDataSetChanged();
        monthText.setText(formatYearMonth(getCurrentYear(), getCurrentMonth()));
    }

    private void showNextMonth() {
        dateEntities.clear();
        dateEntities.addAll(buildMonthDates(shiftMonthDate(currentYearMonth, 1)));
        adapter.notifyDataSetChanged();
        monthText.setText(formatYearMonth(getCurrentYear(), getCurrentMonth()));

    }

    /**
     * 点击处理, 经 SingleClickAspect 调用
     */
    static final void handleClick(CalendarView calendarView, View v, JoinPoint joinPoint) {
        // Dispatches on the clicked view's id; an id other than the three header views does
        // nothing.
        switch (v.getId()) {
            case R.id.ivPrev:
                calendarView.showPreviousMonth();
                break;
            case R.id.ivNext:
                calendarView.showNextMonth();
                break;
            case R.id.tvClose:
                if (calendarView.listener != null) {
                    calendarView.listener.onCloseClick();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Pairs the static onClick description with this view as this and target, and v as the
            // argument.
            JoinPoint joinPoint = Factory.makeJP(onClickPart, this, this, v);
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            // The order must match the indices read in ClickClosure.run: this view, the
            // clicked View, the join point.
            Object[] state = {this, v, joinPoint};
            // Whether handleClick runs is left to aroundClick; anything it throws reaches the
            // catch below.
            singleClickAspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable e) {
            // Written as a throw so that the catch block ends the method; rethrow throws e itself,
            // so checked Throwables also escape unwrapped.
            throw rethrow(e);
        }
    }

    // 原样抛出任意异常, 不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the original Throwable is thrown as it is, and
        // callers need no throws clause.
        throw (T) thrown;
    }

    /**
     * Inside this class the nested OnClickListener hides View.OnClickListener, so this overloads
     * View.setOnClickListener rather than overriding it; it only stores the day and close
     * callbacks.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Binds dateEntities to item_calendar cells; ItemClickListener reaches the view's listener
     * through calendarView.
     */
    class MyAdapter extends RecyclerView.Adapter {

        final CalendarView calendarView = CalendarView.this;
        private String selectedDate;
        private int selectedPosition = -1;
        private int selectedBackground = R.drawable.bg_green_00bbaa_circle;
        private int normalBackground = R.drawable.selector_green_00bbaa_circle;

        private MyAdapter() {
        }

        public void setSelectedDate(String selectedDate) {
            this.selectedDate = selectedDate;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // Rebinds every cell after the change.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_calendar, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // The cast holds because onCreateViewHolder only creates ViewHolder instances.
            ViewHolder holder = (ViewHolder) viewHolder;
            DateEntity entity = dateEntities.get(i);
            holder.title.setText(entity.day);
            // The highlighted cell (today, or the default date) looks the same inside or outside
            // the shown month; normal cells differ only in text colour, dark for the shown month
            // and light for padding days.
            if (entity.inCurrentMonth)
                if (entity.today) {
                    holder.title.setBackground(getResources().getDrawable(selectedBackground));
                    holder.title.setTextColor(getResources().getColor(R.color.white));
                } else {
                    holder.title.setBackground(getResources().getDrawable(normalBackground));
                    holder.title.setTextColor(getResources().getColor(R.color.color_666666));
                }
            else {
                if (entity.today) {
                    holder.title.setBackground(getResources().getDrawable(selectedBackground));
                    holder.title.setTextColor(getResources().getColor(R.color.white));
                } else {
                    holder.title.setBackground(getResources().getDrawable(normalBackground));
                    holder.title.setTextColor(getResources().getColor(R.color.color_CCCCCC));
                }
            }
            // Future days are disabled, lose any listener left from an earlier bind of this
            // recycled view, and are forced to the normal look, which overrides a highlight set
            // above.
            if (!entity.future) {
                // A new listener for each bind captures the entity now at this position.
                holder.title.setOnClickListener(new ItemClickListener(this, entity));
                holder.title.setEnabled(true);
            } else {
                holder.title.setOnClickListener(null);
                holder.title.setEnabled(false);
                holder.title.setBackground(getResources().getDrawable(normalBackground));
                holder.title.setTextColor(getResources().getColor(R.color.color_CCCCCC));
            }
        }

        @Override
        public int getItemCount() {
            return dateEntities.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Day taps arrive only for today and earlier days, since future cells get no listener.
     */
    public interface OnClickListener {
        void onDateSelected(DateEntity entity);

        void onCloseClick();
    }

    private int getSelectPosition() {
        return selectPosition;
    }

    private String padTwoDigits(int num) {
        return String.valueOf(num > 9 ? num : "" + num);
    }

    /**
     * 获取当前显示的月份
     */
    private int getCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        try {
            // Only the leading yyyy-MM is parsed, so the yyyy-MM-dd value left by a month shift
            // also works; if parsing fails, the calendar keeps the current time.
            calendar.setTime(new SimpleDateFormat("yyyy-MM").parse(currentYearMonth));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 获取当前显示的年份
     */
    private int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM").parse(currentYearMonth));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.get(Calendar.YEAR);
    }

    /**
     * One grid cell; as an inner class, each instance keeps a reference to its CalendarView.
     */
    public class DateEntity {
        public long millis;
        public String weekName;
        /**
         * Calendar.DAY_OF_WEEK value: 1 is Sunday and 7 is Saturday.
         */
        public int weekNum;
        public String date;
        public boolean today;
        public boolean future;
        public boolean inCurrentMonth;
        public String day;
        public String lunar;

        @Override
        public String toString() {
            return "DateEntity{" +
                    "million=" + millis +
                    ", weekName='" + weekName + '\'' +
                    ", weekNum=" + weekNum +
                    ", date='" + date + '\'' +
                    ", isToday=" + today +
                    ", day='" + day + '\'' +
                    ", luna='" + lunar + '\'' +
                    '}';
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own yyyy-MM-dd instance,
     * created on its first get().
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatLocal = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    private DateEntity createDateEntity(Calendar calendar, boolean currentMonth) {
        // Captures the day the calendar points at without moving it; callers advance the calendar
        // themselves.
        DateEntity entity = new DateEntity();
        entity.date = dateFormatLocal.get().format(calendar.getTime());
        entity.millis = calendar.getTimeInMillis();
        entity.weekNum = calendar.get(Calendar.DAY_OF_WEEK);
        entity.day = calendar.get(Calendar.DAY_OF_MONTH) + "";
        if (defaultDate <= 0L) {
            entity.today = isToday(entity.date);
        } else {
            // Compares day strings, so the midnight cell matches any time within the default day.
            entity.today = isSameDay(calendar.getTime().getTime(), defaultDate);
        }
        // The date parses to local midnight, so today's cell is not after now and stays tappable,
        // while tomorrow's counts as future.
        entity.future = isFuture(entity.date);
        entity.inCurrentMonth = currentMonth;
        return entity;
    }

    /**
     * 构建某个月的dates
     *
     * @param yearMonth 格式 yyyy-MM
     */
    private ArrayList<DateEntity> buildMonthDates(String yearMonth) {
        // Example: a 31-day month that starts on a Wednesday (DAY_OF_WEEK 4) gets 3 leading days
        // and its 31 days; it then ends on a Friday (6), so 1 trailing day is added, making 35
        // cells in five rows.
        ArrayList<DateEntity> dateEntities = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(yearMonth)) {
            yearMonth = formatCurrentTime("yyyy-MM");
        }
        // Set here so that the title and month shifts read the month just built.
        currentYearMonth = yearMonth;
        try {
            // Parsing yyyy-MM gives the 1st of the month at midnight; if parsing fails, the
            // calendar keeps the current instant and the loop starts from that day.
            calendar.setTime(new SimpleDateFormat("yyyy-MM").parse(yearMonth));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int currentMonthMaxDay = calendar.getActualMaximum(Calendar.DATE);//得到当前月份的最大天数

        for (int i = 1; i <= currentMonthMaxDay; i++) {
            DateEntity entity = createDateEntity(calendar, true);
            // After this loop the calendar is on the first day of the next month.
            calendar.add(Calendar.DATE, 1);
            dateEntities.add(entity);
        }

        // DAY_OF_WEEK is 1 for Sunday, so a month that starts on a Sunday needs no leading days.
        int preMonthFillDays = dateEntities.get(0).weekNum - 1;
        // Moves back to the 1st; each step below goes back one day before creating a cell, and
        // inserting at 0 keeps the list in date order.
        calendar.add(Calendar.DATE, -currentMonthMaxDay);
        for (int i = 0; i < preMonthFillDays; i++) {
            calendar.add(Calendar.DATE, -1);
            DateEntity entity = createDateEntity(calendar, false);
            dateEntities.add(0, entity);
        }

        // Days after the month's last day up to Saturday (7).
        int subsequentMonthFillDays = 7 - dateEntities.get(dateEntities.size() - 1).weekNum;
        // Undoes the backward walk plus the month, landing on the first of the next month.
        calendar.add(Calendar.DATE, preMonthFillDays + currentMonthMaxDay);
        for (int i = 0; i < subsequentMonthFillDays; i++) {
            DateEntity entity = createDateEntity(calendar, false);
            calendar.add(Calendar.DATE, 1);
            dateEntities.add(entity);
        }
        for (int i = 0; i < dateEntities.size(); i++) {
            if (yearMonth.equals(dateEntities.get(i).date)) {
                selectPosition = i;
            }
        }
        return dateEntities;
    }

    private String formatCurrentTime(String pattern) {
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    private String formatYearMonth(int year, int month) {
        return year + "年" + month + "月";
    }

    private boolean isToday(String time) {
        Date date = null;
        try {
            date = dayFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date now = new Date();
        // Compares formatted day strings, so only the calendar day matters, not the time; a failed
        // parse gives false.
        return date != null && dateFormatLocal.get().format(now).equals(dateFormatLocal.get().format(date));
    }

    private boolean isFuture(String time) {
        Date date = null;
        try {
            date = dayFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.after(new Date());
    }

    private boolean isSameDay(long startTime, long endTime) {
        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);
        // Both instants are formatted in the default time zone, so they are compared as local
        // calendar days.
        return dateFormatLocal.get().format(startDate).equals(dateFormatLocal.get().format(endDate));
    }

    private String formatMonth(long defaultDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        return simpleDateFormat.format(defaultDate);
    }

    private String shiftMonthDate(String yearMonth, int delta) {
        // Returns the 1st of the shifted month as yyyy-MM-dd. Calendar is lenient by default, so
        // MONTH 0 with delta -1 becomes December of the year before, and MONTH 11 with +1 becomes
        // January of the next year.
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM").parse(yearMonth));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int nextMonth = calendar.get(Calendar.MONTH) + delta;
        calendar.set(Calendar.MONTH, nextMonth);
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    /**
     * Holds this view, the clicked View and the join point; run ignores its args parameter and
     * passes the stored state to handleClick.
     */
    public static class ClickClosure extends AroundClosure { 
       public ClickClosure(Object[] args) { 
           super(args); 
        } 
       @Override
       public Object run(Object[] args) { 
          Object[] state = this.state; 
          CalendarView.handleClick((CalendarView) state[0], (android.view.View) state[1], (JoinPoint) state[2]); 
           return null;
       }
    }
}
