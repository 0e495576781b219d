/*
 * Builds a fixed catalog of shape icons in five titled groups and shows them as a scrollable grid,
 * six cells per row, with a header above each group. Tapping a filled cell passes that cell's
 * string id to the registered listener. The constructor does the work in a set order: it inflates
 * the layout, binds the scroll view and container, builds graphGroups, renders the grid from
 * graphGroups using cellHeight and iconSize, and then attaches the inflated root. After
 * construction the only things a caller can change are the listener and the scroll position.
 */
package cc.norsavio.slidelib.view;

import app.util.DensityUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.bean.GraphDrawableBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view is itself the click listener for every cell. Cells are told apart only by the id string
 * stored in their tag, so changing what goes into the tag changes what callers receive.
 */
public class GraphToolbarView extends LinearLayout implements View.OnClickListener {

    /**
     * Callback for a tapped cell. It receives the cell's tag, for example "solid" or
     * "arrow-shape-012", and onClick calls it only when that tag is a non-empty string.
     */
    public interface OnGraphToolbarListener {

        /**
         * 选择图形
         *
         * @param graphId 图形ID
         */
        void onGraphSelected(String graphId);
    }

    /**
     * Inflated with a null parent, so the root element's XML layout parameters are not applied.
     * The constructor sets MATCH_PARENT params on it by hand to replace them.
     */
    public View rootView;
    /**
     * Looked up by id in bindViews. scrollToTop checks it for null before using it.
     */
    public ScrollView scrollView;
    /**
     * Receives every header, every row and the trailing spacer, in display order.
     * populateGraphViews only appends views and never removes any, so each extra call adds another
     * full copy of the grid.
     */
    public LinearLayout graphContainer;
    /**
     * Pixel height of every grid cell, converted from 48dp. It must be set before
     * populateGraphViews runs, because the cell params read it.
     */
    public int cellHeight;
    /**
     * Pixel width and height of each square icon, converted from 21dp. The icon is centred inside
     * its cell.
     */
    public int iconSize;
    /**
     * One map per group, rendered in list order. Key "title" holds the header text and key "data"
     * holds a List of GraphDrawableBean, whose id and drawable res feed one cell each.
     */
    public List<Map<String, Object>> graphGroups;

    /**
     * Null until setOnGraphToolbarListener is called. Taps made before then are dropped, because
     * onClick checks for null.
     */
    public OnGraphToolbarListener listener;

    /**
     * Delegates with null attrs, so creating the view in code goes through the same
     * inflate-bind-build sequence as creating it from XML.
     */
    public GraphToolbarView(Context context) {
        this(context, null);
    }

    public GraphToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.slide_graph_toolbar_view, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        // Must run before initGraphData, because that method ends in populateGraphViews, which
        // adds children to graphContainer. Reversing the two calls would leave graphContainer null
        // when the first header is added.
        bindViews();
        initGraphData();
        // The root view is attached only after the full grid has been built inside it.
        this.addView(rootView);
    }

    /**
     * 绑定View
     */
    public final void bindViews() {
        // Both lookups depend on the layout containing views with these ids and these types. A
        // view of a different type throws ClassCastException here. A missing scroll view is
        // tolerated by scrollToTop, but a missing container fails as soon as the first header is
        // added.
        scrollView = (ScrollView) rootView.findViewById(R.id.svBottomExpandToolbar);
        graphContainer = (LinearLayout) rootView.findViewById(R.id.llGraphs);
    }

    /**
     * 初始化数据
     */
    public final void initGraphData() {
        // dp2px's result is cast to int, so any fraction is dropped; a value of 57.75 becomes 57.
        // The same applies to iconSize and to the padding in populateGraphViews.
        cellHeight = (int) DensityUtils.dp2px(getContext(), 48);
        iconSize = (int) DensityUtils.dp2px(getContext(), 21);
        // A new list is created on each call, so groups built here replace any earlier contents of
        // the field.
        graphGroups = new ArrayList<>();
        // Both locals are reused across the five blocks below. Each block assigns a new list
        // before adding, so no two groups share a list, and each add stores a newly created bean.
        List<GraphDrawableBean> drawableBeanList;
        GraphDrawableBean graphDrawableBean;
        {
            // First group, titled "线条", with four entries whose ids are solid, dashed, solid-arrow
            // and dashed-arrow. Four items fill one row, leaving two empty cells.
            drawableBeanList = new ArrayList<>();
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("solid");
            graphDrawableBean.setRes(R.drawable.line_solid_graph);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("dashed");
            graphDrawableBean.setRes(R.drawable.line_dashed_graph);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("solid-arrow");
            graphDrawableBean.setRes(R.drawable.line_solid_arrow_graph);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("dashed-arrow");
            graphDrawableBean.setRes(R.drawable.line_dashed_arrow_graph);
            drawableBeanList.add(graphDrawableBean);
            // Each group gets its own HashMap, keyed only by "title" and "data". Lookups are by
            // key, so the map's iteration order has no effect.
            Map<String, Object> graphGroup = new HashMap<>();
            graphGroup.put("title", "线条");//分组标题
            graphGroup.put("data", drawableBeanList);//分配数据
            graphGroups.add(graphGroup);
        }
        {
            // Second group, titled "矩形", with ten entries rect-shape-001 through rect-shape-010.
            // Ten items make two rows: six on the first row, and four plus two empty cells on the
            // second.
            drawableBeanList = new ArrayList<>();
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("rect-shape-001");
            graphDrawableBean.setRes(R.drawable.rect_shape_001);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("rect-shape-002");
            graphDrawableBean.setRes(R.drawable.rect_shape_002);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("rect-shape-003");
            graphDrawableBean.setRes(R.drawable.rect_shape_003);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("rect-shape-004");
            graphDrawableBean.setRes(R.drawable.rect_shape_004);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("rect-shape-005");
            graphDrawableBean.setRes(R.drawable.rect_shape_005);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("rect-shape-006");
            graphDrawableBean.setRes(R.drawable.rect_shape_006);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("rect-shape-007");
            graphDrawableBean.setRes(R.drawable.rect_shape_007);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("rect-shape-008");
            graphDrawableBean.setRes(R.drawable.rect_shape_008);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("rect-shape-009");
            graphDrawableBean.setRes(R.drawable.rect_shape_009);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("rect-shape-010");
            graphDrawableBean.setRes(R.drawable.rect_shape_010);
            drawableBeanList.add(graphDrawableBean);
            Map<String, Object> graphGroup = new HashMap<>();
            graphGroup.put("title", "矩形");//分组标题
            graphGroup.put("data", drawableBeanList);//分配数据
            graphGroups.add(graphGroup);
        }
        {
            // Third group, titled "常规". It holds comm-shape-001 through comm-shape-050 followed by
            // four other-shape entries, 54 items in all. That fills exactly nine rows of six,
            // since 54 / 6 = 9 with remainder 0, so this group has no empty cells.
            drawableBeanList = new ArrayList<>();
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-001");
            graphDrawableBean.setRes(R.drawable.comm_shape_001);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-002");
            graphDrawableBean.setRes(R.drawable.comm_shape_002);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-003");
            graphDrawableBean.setRes(R.drawable.comm_shape_003);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-004");
            graphDrawableBean.setRes(R.drawable.comm_shape_004);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-005");
            graphDrawableBean.setRes(R.drawable.comm_shape_005);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-006");
            graphDrawableBean.setRes(R.drawable.comm_shape_006);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-007");
            graphDrawableBean.setRes(R.drawable.comm_shape_007);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-008");
            graphDrawableBean.setRes(R.drawable.comm_shape_008);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-009");
            graphDrawableBean.setRes(R.drawable.comm_shape_009);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-010");
            graphDrawableBean.setRes(R.drawable.comm_shape_010);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-011");
            graphDrawableBean.setRes(R.drawable.comm_shape_011);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-012");
            graphDrawableBean.setRes(R.drawable.comm_shape_012);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-013");
            graphDrawableBean.setRes(R.drawable.comm_shape_013);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-014");
            graphDrawableBean.setRes(R.drawable.comm_shape_014);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-015");
            graphDrawableBean.setRes(R.drawable.comm_shape_015);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-016");
            graphDrawableBean.setRes(R.drawable.comm_shape_016);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-017");
            graphDrawableBean.setRes(R.drawable.comm_shape_017);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-018");
            graphDrawableBean.setRes(R.drawable.comm_shape_018);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-019");
            graphDrawableBean.setRes(R.drawable.comm_shape_019);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-020");
            graphDrawableBean.setRes(R.drawable.comm_shape_020);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-021");
            graphDrawableBean.setRes(R.drawable.comm_shape_021);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-022");
            graphDrawableBean.setRes(R.drawable.comm_shape_022);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-023");
            graphDrawableBean.setRes(R.drawable.comm_shape_023);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-024");
            graphDrawableBean.setRes(R.drawable.comm_shape_024);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-025");
            graphDrawableBean.setRes(R.drawable.comm_shape_025);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-026");
            graphDrawableBean.setRes(R.drawable.comm_shape_026);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-027");
            graphDrawableBean.setRes(R.drawable.comm_shape_027);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-028");
            graphDrawableBean.setRes(R.drawable.comm_shape_028);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-029");
            graphDrawableBean.setRes(R.drawable.comm_shape_029);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-030");
            graphDrawableBean.setRes(R.drawable.comm_shape_030);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-031");
            graphDrawableBean.setRes(R.drawable.comm_shape_031);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-032");
            graphDrawableBean.setRes(R.drawable.comm_shape_032);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-033");
            graphDrawableBean.setRes(R.drawable.comm_shape_033);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-034");
            graphDrawableBean.setRes(R.drawable.comm_shape_034);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-035");
            graphDrawableBean.setRes(R.drawable.comm_shape_035);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-036");
            graphDrawableBean.setRes(R.drawable.comm_shape_036);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-037");
            graphDrawableBean.setRes(R.drawable.comm_shape_037);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-038");
            graphDrawableBean.setRes(R.drawable.comm_shape_038);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-039");
            graphDrawableBean.setRes(R.drawable.comm_shape_039);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-040");
            graphDrawableBean.setRes(R.drawable.comm_shape_040);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-041");
            graphDrawableBean.setRes(R.drawable.comm_shape_041);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-042");
            graphDrawableBean.setRes(R.drawable.comm_shape_042);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-043");
            graphDrawableBean.setRes(R.drawable.comm_shape_043);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-044");
            graphDrawableBean.setRes(R.drawable.comm_shape_044);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-045");
            graphDrawableBean.setRes(R.drawable.comm_shape_045);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-046");
            graphDrawableBean.setRes(R.drawable.comm_shape_046);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-047");
            graphDrawableBean.setRes(R.drawable.comm_shape_047);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-048");
            graphDrawableBean.setRes(R.drawable.comm_shape_048);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-049");
            graphDrawableBean.setRes(R.drawable.comm_shape_049);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("comm-shape-050");
            graphDrawableBean.setRes(R.drawable.comm_shape_050);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            // The other-shape entries join this same list rather than a group of their own. The
            // ids added are 001, 003, 004 and 005, and they appear after comm-shape-050 in the
            // grid.
            graphDrawableBean.setId("other-shape-001");
            graphDrawableBean.setRes(R.drawable.other_shape_001);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("other-shape-003");
            graphDrawableBean.setRes(R.drawable.other_shape_003);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("other-shape-004");
            graphDrawableBean.setRes(R.drawable.other_shape_004);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("other-shape-005");
            graphDrawableBean.setRes(R.drawable.other_shape_005);
            drawableBeanList.add(graphDrawableBean);
            Map<String, Object> graphGroup = new HashMap<>();
            graphGroup.put("title", "常规");//分组标题
            graphGroup.put("data", drawableBeanList);//分配数据
            graphGroups.add(graphGroup);
        }
        {
            // Fourth group, titled "箭头", with entries arrow-shape-001 through arrow-shape-024.
            // Twenty-four items make exactly four full rows.
            drawableBeanList = new ArrayList<>();
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-001");
            graphDrawableBean.setRes(R.drawable.arrow_shape_001);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-002");
            graphDrawableBean.setRes(R.drawable.arrow_shape_002);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-003");
            graphDrawableBean.setRes(R.drawable.arrow_shape_003);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-004");
            graphDrawableBean.setRes(R.drawable.arrow_shape_004);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-005");
            graphDrawableBean.setRes(R.drawable.arrow_shape_005);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-006");
            graphDrawableBean.setRes(R.drawable.arrow_shape_006);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-007");
            graphDrawableBean.setRes(R.drawable.arrow_shape_007);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-008");
            graphDrawableBean.setRes(R.drawable.arrow_shape_008);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-009");
            graphDrawableBean.setRes(R.drawable.arrow_shape_009);
            drawableBeanList.add(graphDrawableBean);
            Map<String, Object> graphGroup = new HashMap<>();
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-010");
            graphDrawableBean.setRes(R.drawable.arrow_shape_010);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-011");
            graphDrawableBean.setRes(R.drawable.arrow_shape_011);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-012");
            graphDrawableBean.setRes(R.drawable.arrow_shape_012);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-013");
            graphDrawableBean.setRes(R.drawable.arrow_shape_013);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-014");
            graphDrawableBean.setRes(R.drawable.arrow_shape_014);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-015");
            graphDrawableBean.setRes(R.drawable.arrow_shape_015);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-016");
            graphDrawableBean.setRes(R.drawable.arrow_shape_016);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-017");
            graphDrawableBean.setRes(R.drawable.arrow_shape_017);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-018");
            graphDrawableBean.setRes(R.drawable.arrow_shape_018);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-019");
            graphDrawableBean.setRes(R.drawable.arrow_shape_019);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-020");
            graphDrawableBean.setRes(R.drawable.arrow_shape_020);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-021");
            graphDrawableBean.setRes(R.drawable.arrow_shape_021);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-022");
            graphDrawableBean.setRes(R.drawable.arrow_shape_022);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-023");
            graphDrawableBean.setRes(R.drawable.arrow_shape_023);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("arrow-shape-024");
            graphDrawableBean.setRes(R.drawable.arrow_shape_024);
            drawableBeanList.add(graphDrawableBean);
            // The title and data are put only after all 24 items have been added, and the map is
            // appended to graphGroups after that. The group's position in the grid therefore
            // follows from the order of the graphGroups.add calls.
            graphGroup.put("title", "箭头");//分组标题
            graphGroup.put("data", drawableBeanList);//分配数据
            graphGroups.add(graphGroup);
        }
        {
            // Fifth group, titled "线性", with line-shape-001 through line-shape-008 and then
            // line-shape-015, nine items in all. That gives two rows: six cells on the first, and
            // three icons plus three empty cells on the second.
            drawableBeanList = new ArrayList<>();
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("line-shape-001");
            graphDrawableBean.setRes(R.drawable.line_shape_001);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("line-shape-002");
            graphDrawableBean.setRes(R.drawable.line_shape_002);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("line-shape-003");
            graphDrawableBean.setRes(R.drawable.line_shape_003);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("line-shape-004");
            graphDrawableBean.setRes(R.drawable.line_shape_004);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("line-shape-005");
            graphDrawableBean.setRes(R.drawable.line_shape_005);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("line-shape-006");
            graphDrawableBean.setRes(R.drawable.line_shape_006);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("line-shape-007");
            graphDrawableBean.setRes(R.drawable.line_shape_007);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("line-shape-008");
            graphDrawableBean.setRes(R.drawable.line_shape_008);
            drawableBeanList.add(graphDrawableBean);
            graphDrawableBean = new GraphDrawableBean();
            graphDrawableBean.setId("line-shape-015");
            graphDrawableBean.setRes(R.drawable.line_shape_015);
            drawableBeanList.add(graphDrawableBean);
            Map<String, Object> graphGroup = new HashMap<>();
            graphGroup.put("title", "线性");//分组标题
            graphGroup.put("data", drawableBeanList);//分配数据
            graphGroups.add(graphGroup);
        }
        // The grid is built once, from the groups as they stand here. Later changes to graphGroups
        // are not reflected unless the views are rebuilt, and rebuilding appends to the existing
        // views rather than replacing them.
        populateGraphViews();
    }

    /**
     * 重置滚动条
     */
    public void scrollToTop() {
        // Guards against a null scrollView.
        if (scrollView != null) {
            // Jumps to the top at once, with no animation.
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * 绘制
     */
    public final void populateGraphViews() {
        // Groups are rendered in list order. Each group produces one header followed by its rows.
        int groupSize = graphGroups.size();
        // Base padding of 15dp. It is used as-is for the header's left and right padding, and
        // scaled by 12/15 for the top and bottom.
        int padding = (int) DensityUtils.dp2px(getContext(), 15);
        LayoutParams titleParams;
        LayoutParams itemRowParams;
        TextView textView;
        LinearLayout columnLayout;
        RelativeLayout itemLayout;
        LinearLayout.LayoutParams itemParams;
        ImageView shapeImage;
        RelativeLayout.LayoutParams imageParams;
        for (int i = 0; i < groupSize; i++) {
            textView = new TextView(getContext());
            titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(titleParams);
            // Text is set only when a "title" key exists and its string form is non-empty.
            // Otherwise the header TextView is still added, with no text, and keeps its padding
            // and background.
            if (graphGroups.get(i).containsKey("title") && !TextUtils.isEmpty(graphGroups.get(i).get("title").toString())) {
                textView.setText(graphGroups.get(i).get("title").toString());
            }
            // Vertical padding uses integer math, multiplying first and then dividing. For
            // example, a padding of 40 gives 40 * 12 / 15 = 480 / 15 = 32px at top and bottom,
            // while left and right stay at 40.
            textView.setPadding(padding, (padding * 12) / 15, padding, (padding * 12) / 15);
            // The single-float overload of setTextSize takes scaled pixels (sp), so the header
            // follows the user's font-size setting.
            textView.setTextSize(13.5f);
            // Letter spacing is in ems, so 0.05 adds one twentieth of the text size between
            // characters.
            textView.setLetterSpacing(0.05f);
            textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.appBackground));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
            // The header is added before the data check. A group with no "data" key, or with an
            // empty list, still shows its title.
            graphContainer.addView(textView);
            if (graphGroups.get(i).containsKey("data")) {
                // Unchecked cast from Object. A wrong element type is not caught here; it surfaces
                // later when list.get(index) is treated as a GraphDrawableBean.
                List<GraphDrawableBean> list = (List<GraphDrawableBean>) graphGroups.get(i).get("data");
                // A null or empty list skips the grid for this group but leaves its header in
                // place.
                if (list == null || list.size() <= 0) {
                    continue;
                }
                // Fixed number of cells per row. Both the row count and the cell index below
                // depend on this value.
                int items = 6;
                // Ceiling division: despite its name, columns ends up as the number of rows. For
                // 10 items, 10 / 6 = 1 and the remainder 4 adds one more row, giving 2. For 54
                // items the remainder is 0, so the result stays 9.
                int columns = list.size() / items;
                columns += list.size() % items > 0 ? 1 : 0;
                for (int j = 0; j < columns; j++) {
                    // Each row is a horizontal LinearLayout, stacked vertically in graphContainer.
                    columnLayout = new LinearLayout(getContext());
                    itemRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    columnLayout.setLayoutParams(itemRowParams);
                    columnLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // All six cells are always created, even past the end of the list. This keeps
                    // the filled cells in a short last row at one sixth of the width rather than
                    // stretching them.
                    for (int k = 0; k < items; k++) {
                        itemLayout = new RelativeLayout(getContext());
                        // Zero width with weight 1 splits the row's width equally among the six
                        // cells, while the height is fixed at cellHeight.
                        itemParams = new LinearLayout.LayoutParams(0, cellHeight);
                        itemParams.weight = 1;
                        itemLayout.setLayoutParams(itemParams);
                        // The touch-selector background is set on every cell, including empty
                        // ones.
                        itemLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_touch_selector));
                        // Index in the flat list for this row and column. For example, row j=1,
                        // column k=3 gives 1 * 6 + 3 = 9, the tenth item.
                        final int index = j * items + k;
                        // Cells at or beyond the end of the list get no icon, no tag and no click
                        // listener, so tapping them does nothing.
                        if (index < list.size()) {
                            shapeImage = new ImageView(getContext());
                            imageParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
                            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            shapeImage.setLayoutParams(imageParams);
                            // A single tint color is applied to every icon, whatever colors the
                            // drawable itself contains.
                            shapeImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.graph_shape_color));
                            shapeImage.setImageResource(list.get(index).getRes());
                            // The id stored here is exactly what onClick reads back and passes to
                            // the listener. Two beans with the same id would report the same
                            // selection.
                            itemLayout.setTag(list.get(index).getId());
                            itemLayout.addView(shapeImage);
                            // Only filled cells are registered, and they share this view as their
                            // handler.
                            itemLayout.setOnClickListener(this);
                        }
                        columnLayout.addView(itemLayout);
                    }
                    graphContainer.addView(columnLayout);
                }
            }
        }
        // Bottom spacer. Its height is 30 raw pixels, not converted from dp like the other sizes,
        // so its on-screen size varies with screen density.
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 30);
        View view = new View(getContext());
        view.setLayoutParams(viewParams);
        graphContainer.addView(view);
    }

    @Override
    public void onClick(View v) {
        // Only views with a tag go further. In this class, only filled cells carry a tag and a
        // listener.
        if (v.getTag() != null) {
            // Assumes the tag is a String, which holds for the tags set in populateGraphViews from
            // the bean's id.
            String graphId = (String) v.getTag();
            // An empty id is ignored, and so is any tap made while no listener is set.
            if (!TextUtils.isEmpty(graphId)) {
                if (listener != null) {
                    listener.onGraphSelected(graphId);
                }
            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops the callbacks without detaching the click
     * handlers from the cells.
     */
    public void setOnGraphToolbarListener(OnGraphToolbarListener listener) {
        this.listener = listener;
    }
}
