/*
 * Image-source panel with album, camera, scan and draw buttons. Taps on them are forwarded to the
 * shared markListener, and setHide and setShow toggle single buttons or the whole row. The
 * constructor inflates the layout, looks up each button and divider, then registers this view as
 * the click listener for the four button layouts.
 */
package cc.norsavio.marklib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cc.norsavio.marklib.R;

public class MarkDefaultAddImageView extends MarkBaseView {

    public RelativeLayout albumLayout;
    public ImageView albumIcon;
    public RelativeLayout cameraLayout;
    public ImageView cameraIcon;
    public RelativeLayout scanLayout;
    public ImageView scanIcon;
    public RelativeLayout drawLayout;
    public ImageView drawIcon;

    /**
     * Separators paired with the camera, scan and draw buttons; the album button has none, so
     * hiding it removes only its layout.
     */
    public View drawDivider;
    public View cameraDivider;
    public View scanDivider;

    public MarkDefaultAddImageView(Context context) {
        this(context, null);
    }

    public MarkDefaultAddImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.mark_default_add_image_view, this);

        findViews();

        setClickListeners();
    }

    /**
     * Looks up the views inflated in the constructor and must run before setClickListeners, which
     * dereferences the layouts.
     */
    public final void findViews(){
        albumLayout = findViewById(R.id.rlToolAlbum);
        albumIcon = findViewById(R.id.ivToolAlbum);
        cameraLayout = findViewById(R.id.rlToolCamera);
        cameraIcon = findViewById(R.id.ivToolCamera);
        scanLayout = findViewById(R.id.rlToolScan);
        scanIcon = findViewById(R.id.ivToolScan);
        drawLayout = findViewById(R.id.rlToolDraw);
        drawIcon = findViewById(R.id.ivToolDraw);
        drawDivider = findViewById(R.id.viewToolDraw);
        cameraDivider = findViewById(R.id.viewToolCamera);
        scanDivider = findViewById(R.id.viewToolScan);
    }

    public final void setClickListeners(){
        albumLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        drawLayout.setOnClickListener(this);
    }

    /**
     * Does nothing until setOnMarkListener has supplied a controller; ids other than the four
     * button layouts are ignored.
     */
    @Override
    public void onClick(View v) {
        if(markListener == null)
            return;
        if(v.getId() == R.id.rlToolAlbum){
            markListener.openAlbum();
        }else if(v.getId() == R.id.rlToolCamera){
            markListener.openCamera();
        }else if(v.getId() == R.id.rlToolScan){
            markListener.openScan();
        }else if(v.getId() == R.id.rlToolDraw){
            markListener.openDraw();
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the row reflows over the freed space. Each button is
     * hidden together with its divider so no stray separator is left; any action other than ALL,
     * ALBUM, CAMERA, SCAN or DRAW changes nothing.
     */
    @Override
    public void setHide(ToolAction toolAction) {
        if(toolAction == ToolAction.ALL){
            albumLayout.setVisibility(View.GONE);
            cameraDivider.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.GONE);
            scanDivider.setVisibility(View.GONE);
            scanLayout.setVisibility(View.GONE);
            drawDivider.setVisibility(View.GONE);
            drawLayout.setVisibility(View.GONE);
        }else if(toolAction == ToolAction.ALBUM){
            albumLayout.setVisibility(View.GONE);
        }else if(toolAction == ToolAction.CAMERA){
            cameraDivider.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.GONE);
        }else if(toolAction == ToolAction.SCAN){
            scanDivider.setVisibility(View.GONE);
            scanLayout.setVisibility(View.GONE);
        }else if(toolAction == ToolAction.DRAW){
            drawDivider.setVisibility(View.GONE);
            drawLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of setHide: ALL restores every button and divider, a single action restores that
     * button and its divider, and other actions are ignored. After setHide(ALL) then
     * setShow(CAMERA), the camera button and its divider return while album, scan and draw stay
     * GONE.
     */
    @Override
    public void setShow(ToolAction toolAction) {
        if(toolAction == ToolAction.ALL){
            albumLayout.setVisibility(View.VISIBLE);
            cameraDivider.setVisibility(View.VISIBLE);
            cameraLayout.setVisibility(View.VISIBLE);
            scanDivider.setVisibility(View.VISIBLE);
            scanLayout.setVisibility(View.VISIBLE);
            drawDivider.setVisibility(View.VISIBLE);
            drawLayout.setVisibility(View.VISIBLE);
        }else if(toolAction == ToolAction.ALBUM){
            albumLayout.setVisibility(View.VISIBLE);
        }else if(toolAction == ToolAction.CAMERA){
            cameraDivider.setVisibility(View.VISIBLE);
            cameraLayout.setVisibility(View.VISIBLE);
        }else if(toolAction == ToolAction.SCAN){
            scanDivider.setVisibility(View.VISIBLE);
            scanLayout.setVisibility(View.VISIBLE);
        }else if(toolAction == ToolAction.DRAW){
            drawDivider.setVisibility(View.VISIBLE);
            drawLayout.setVisibility(View.VISIBLE);
        }
    }


}
