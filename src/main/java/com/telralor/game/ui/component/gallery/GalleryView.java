/*
 * Shows a list of image strings as a horizontal strip of full-width pages that settles on one page
 * after each scroll, with optional indicator dots drawn on top. setImages copies the strings into
 * images and refreshes the inner adapter, which loads each string into its page through
 * ImageLoader and sends taps to the ItemClickListener. The scroll listener made in init and
 * scrollToNext both update position, the shared index of the current page, and dispatchDraw reads
 * it to choose the highlighted dot.
 */
package com.telralor.game.ui.component.gallery;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telralor.game.util.ImageLoader;
import com.telralor.game.dd.R;

import java.util.ArrayList;

/**
 * Horizontal single-row gallery; the constructors call init(), which sets up the layout manager,
 * scroll snapping and adapter.
 */
public class GalleryView extends RecyclerView {
    /**
     * Set by setImages; a page bound while this is null gets no tap handler on that bind.
     */
    ItemClickListener clickListener;
    /**
     * Index of the current page; set when a scroll settles and by scrollToNext, and read to hold a
     * fling to one page and to pick the lit dot.
     */
    int position = 0;
    /**
     * Snap threshold base: starts as the display width and is replaced by the parent's width once
     * a page is created in a laid-out parent.
     */
    int screenWidth;
    GalleryAdapter adapter;
    /**
     * Null until the first setImages; each reader treats null as no images.
     */
    ArrayList<String> images;

    /**
     * Copies the entries into the view's own list, so later changes to data do not show until this
     * is called again; data must not be null. The adapter is notified here.
     */
    public void setImages(ArrayList<String> data, ItemClickListener callback) {
        if (this.images == null) {
            this.images = new ArrayList<String>();
        }
        // Old entries are dropped first, so afterwards the list holds exactly data's entries in
        // order.
        this.images.clear();

        for (int i = 0; i < data.size(); ++i) {
            this.images.add(data.get(i));
        }
        this.clickListener = callback;
        // Runs after the listener is stored, so pages rebound by this notification pick up the new
        // callback.
        notifyImagesChanged();
    }

    public int getImagesResCount() {
        return (this.images == null ? 0 : this.images.size());
    }

    public void init() {
        // Adapter changes do not resize the RecyclerView itself, so updates need no full relayout
        // of it.
        this.setHasFixedSize(true);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.setLayoutManager(layoutManager);
        // Snapping works in two halves: onScrolled stops a scroll that passes the neighbour of
        // position and records that neighbour, and onScrollStateChanged moves to the chosen page
        // once scrolling goes idle.
        this.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int pendingPosition = -1; // 停下来时应该到达的position

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging and settling states are ignored; a page is chosen only when motion has
                // stopped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int toPos = -1;
                    // A page recorded by onScrolled wins over one worked out from the visible
                    // children.
                    if (this.pendingPosition != -1) {
                        toPos = this.pendingPosition;
                    } else {
                        toPos = layoutManager.findFirstVisibleItemPosition();
                        int lastVisible = layoutManager.findLastVisibleItemPosition();
                        // Example: with screenWidth 1080 a right edge of 400 is under 540, so the
                        // last visible page is chosen, while an edge of 700 keeps the first
                        // visible page.
                        View firstChild = layoutManager.getChildAt(0);
                        int firstChildRight = firstChild.getRight();
                        // 第一个可见项露出不足半屏时，停到最后一个可见项
                        if (firstChildRight < screenWidth / 2) {
                            toPos = lastVisible;
                        }
                    }
                    // Stays -1 when no visible page was found, and then nothing moves.
                    if (toPos != -1) {
                        layoutManager.scrollToPosition(toPos);
                        position = toPos;
                    }
                    // Cleared on every idle, so a recorded page applies to one scroll only.
                    pendingPosition = -1;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx < 0) {
                    int prevPosition = position - 1; // 上一个显示的position
                    // Example: with position 3, once page 1 is first visible (1 < 2) the scroll
                    // stops and page 2 is recorded, so a fling back moves one page at most.
                    if (layoutManager.findFirstVisibleItemPosition() < prevPosition) {
                        pendingPosition = position - 1;
                        // stopScroll sets the state to idle, which runs onScrollStateChanged with
                        // the page just recorded.
                        GalleryView.this.stopScroll();
                    }
                } else if (dx > 0) {
                    int nextPosition = position + 1;
                    // Mirror of the backward case: with position 3, a last visible page of 5 stops
                    // the scroll and records page 4.
                    if (layoutManager.findLastVisibleItemPosition() > nextPosition) {
                        pendingPosition = nextPosition;
                        GalleryView.this.stopScroll();
                    }
                }
            }
        });
        this.adapter = new GalleryAdapter(getContext());
        this.setAdapter(adapter);
    }

    /**
     * Advances position by one and wraps, e.g. with 4 images position 3 becomes 0; the jump is
     * immediate, the dots are redrawn and the new index returned, or -1 when there are no images.
     */
    public int scrollToNext() {
        if (this.images == null || this.images.size() == 0) {
            return -1;
        }
        this.position = (this.position + 1)%this.images.size();
        this.scrollToPosition(this.position);
        refreshIndicator();
        return this.position;
    }

    /**
     * Keeps no data of its own; it reads images and clickListener from the outer view on each
     * call.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryItemHolder> {
        Context context;
        private LayoutInflater inflater;

        public class GalleryItemHolder extends RecyclerView.ViewHolder {
            ImageView image;

            public GalleryItemHolder(View itemView) {
                super(itemView);
            }
        }

        public GalleryAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return GalleryView.this.images == null ? 0 : GalleryView.this.images.size();
        }

        @Override
        public GalleryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(GalleryItemHolder holder, int position) {
            bindItemView(holder, position);
        }

        /**
         * Besides inflating a page, adopts the parent's width as screenWidth when it is known, so
         * the snap threshold follows the view's real width.
         */
        public GalleryItemHolder createItemView(ViewGroup parent, int viewType) {
            View galleryItemView = inflater.inflate(R.layout.gallery_one_item, parent, false);
            int parentWidth = parent.getWidth();
            if (parentWidth > 0) {
                if (parentWidth != GalleryView.this.screenWidth) {
                    GalleryView.this.screenWidth = parentWidth;
                }
            }
            // Each page fills the parent both ways, giving exactly one page per view width.
            galleryItemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            GalleryItemHolder holder = new GalleryItemHolder(galleryItemView);
            holder.image = (ImageView) galleryItemView.findViewById(R.id.gallery_item_image);
            return holder;
        }

        /**
         * The tap handler reports the adapter position captured at bind time, not one looked up on
         * tap.
         */
        public void bindItemView(GalleryItemHolder holder, int position) {
            ImageLoader.load(GalleryView.this.images.get(position), holder.image);
            if (GalleryView.this.clickListener != null) {
                final int index = position;
                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryView.this.clickListener.onItemClick(index);
                    }
                });
            }
        }
    }

    public interface ItemClickListener {
        public void onItemClick(int position);
    }

    public GalleryView(Context context) {
        super(context);
        init();
    }

    public GalleryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Set by showIndicator; dots are drawn only after that and only when there are 2 or more
     * images.
     */
    boolean indicatorShown = false;
    /**
     * One paint reused for every dot, recoloured per dot.
     */
    private final android.graphics.Paint dotPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

    /** Shows a row of dots along the bottom, the current image's dot white, the others grey. */
    public void showIndicator() {
        indicatorShown = true;
        refreshIndicator();
    }

    /**
     * Dots come from dispatchDraw, so invalidating is enough to move the highlight.
     */
    public void refreshIndicator() {
        invalidate();
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        // Pages are drawn first so the dots land on top of them.
        super.dispatchDraw(canvas);
        int count = getImagesResCount();
        if (!indicatorShown || count < 2) {
            return;
        }
        // Radius 4 dp and centre spacing three radii; e.g. at density 2, r is 8 px and gap 24 px,
        // so 5 dots on a 1080 px view start at (1080 - 96) / 2 = 492.
        float r = 4 * getResources().getDisplayMetrics().density;
        float gap = r * 3;
        float x = (getWidth() - gap * (count - 1)) / 2;
        for (int i = 0; i < count; ++i) {
            dotPaint.setColor(i == position % count ? 0xffffffff : 0x88555555);
            // Dot centres sit three radii above the bottom edge.
            canvas.drawCircle(x + i * gap, getHeight() - r * 3, r, dotPaint);
        }
    }

    /**
     * Does nothing until init has created the adapter.
     */
    public void notifyImagesChanged() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
