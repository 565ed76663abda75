/*
 * Builds the pages of a media preview. View type 1 gets an image holder that shows a picture in
 * either a normal or a zoomable tiled view. Type 2 gets a custom video holder wired to a seek-bar
 * listener, and any other type falls back to the library adapter. The position-based methods look
 * up the current holder and act only when it is one of the video holder types. Image pages turn
 * taps, long presses and vertical flings into calls on the holder's preview event listener.
 */
package com.tmall.campus.photoselector.previewphoto;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.luck.picture.lib.adapter.PicturePreviewAdapter;
import com.luck.picture.lib.adapter.holder.BasePreviewHolder;
import com.luck.picture.lib.adapter.holder.PreviewVideoHolder;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.photoview.OnSingleFlingListener;
import com.luck.picture.lib.photoview.OnViewTapListener;
import com.luck.picture.lib.utils.ActivityCompatHelper;
import com.tmall.campus.photoselector.R;

/**
 * 自定义预览adapter
 */
public class CustomPreviewAdapter extends PicturePreviewAdapter {
  /**
   * Handed to each video holder when that holder is created. Holders built before a new value is
   * set keep the old one, so set this before the pages are created.
   */
  public CustomPreviewVideoHolder.OnSeekBarStateListener seekBarStateListener;

  @NonNull
  @Override
  public BasePreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    BasePreviewHolder holder;
    // view type 1: image, 2: video
    if (viewType == 1) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_custom_preview_image, parent, false);
      holder = new CustomPreviewImageHolder(itemView);
    } else if (viewType == 2) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_custom_preview_video, parent, false);
      CustomPreviewVideoHolder customPreviewVideoHolder = new CustomPreviewVideoHolder(itemView);
      customPreviewVideoHolder.setOnSeekBarStateListener(this.seekBarStateListener);
      holder = customPreviewVideoHolder;
    } else {
      holder = super.onCreateViewHolder(parent, viewType);
    }
    return holder;
  }

  /**
   * Passes showing straight to setProgressHidden, so the video progress bar hides while detail is
   * showing. Image pages are ignored, and so is a position with no current holder, because
   * instanceof is false for null.
   */
  public void setDetailShowing(boolean showing, int position) {
    BasePreviewHolder holder = this.getCurrentHolder(position);
    if (holder instanceof CustomPreviewVideoHolder) {
      ((CustomPreviewVideoHolder) holder).setProgressHidden(showing);
    }
  }

  public void setOnSeekBarStateListener(CustomPreviewVideoHolder.OnSeekBarStateListener seekBarStateListener) {
    this.seekBarStateListener = seekBarStateListener;
  }

  /**
   * Shows the play button only when the video at the position is not playing, and leaves a playing
   * video's button unchanged. Both the library holder and the custom holder are checked.
   */
  @Override
  public void setVideoPlayButtonUI(int position) {
    BasePreviewHolder holder = this.getCurrentHolder(position);
    if (holder instanceof PreviewVideoHolder) {
      PreviewVideoHolder videoHolder = (PreviewVideoHolder) holder;
      if (!videoHolder.isPlaying()) {
        videoHolder.ivPlayButton.setVisibility(View.VISIBLE);
      }
    } else if (holder instanceof CustomPreviewVideoHolder) {
      CustomPreviewVideoHolder videoHolder = (CustomPreviewVideoHolder) holder;
      if (!videoHolder.isPlaying()) {
        videoHolder.ivPlayButton.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Starts playback for whichever video holder type sits at the position; image pages are left
   * alone.
   */
  @Override
  public void startAutoVideoPlay(int position) {
    BasePreviewHolder holder = this.getCurrentHolder(position);
    if (holder instanceof PreviewVideoHolder) {
      ((PreviewVideoHolder) holder).startPlay();
    } else if (holder instanceof CustomPreviewVideoHolder) {
      ((CustomPreviewVideoHolder) holder).startPlay();
    }
  }

  /**
   * Image page with two views: the inherited cover image view for ordinary and animated pictures,
   * and a subsampling view used only for very long bitmaps.
   */
  public static class CustomPreviewImageHolder extends BasePreviewHolder {
    public SubsamplingScaleImageView subsamplingScaleImageView;

    public CustomPreviewImageHolder(@NonNull View itemView) {
      super(itemView);
    }

    @Override
    public void findViews(View itemView) {
      subsamplingScaleImageView = itemView.findViewById(R.id.big_preview_image);
    }

    /**
     * Routes taps on the subsampling view, the cover view and the item itself to onBackPressed, so
     * a tap reaches the listener whichever view is visible.
     */
    @Override
    public void onClickBackPressed() {
      subsamplingScaleImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mPreviewEventListener != null) {
            mPreviewEventListener.onBackPressed();
          }
        }
      });
      coverImageView.setOnViewTapListener(new OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
          if (mPreviewEventListener != null) {
            mPreviewEventListener.onBackPressed();
          }
        }
      });
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mPreviewEventListener != null) {
            mPreviewEventListener.onBackPressed();
          }
        }
      });
    }


    /**
     * Both views forward a long press with the bound media. Returning false leaves the long click
     * unconsumed.
     */
    @Override
    public void onLongPressDownload(LocalMedia media) {
      subsamplingScaleImageView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (mPreviewEventListener != null) {
            mPreviewEventListener.onLongPressDownload(media);
          }
          return false;
        }
      });
      coverImageView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (mPreviewEventListener != null) {
            mPreviewEventListener.onLongPressDownload(media);
          }
          return false;
        }
      });
    }

    @Override
    public void bindData(LocalMedia media, int position) {
      super.bindData(media, position);
      coverImageView.setOnSingleFlingListener(new OnSingleFlingListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          // A fling counts only if the finger moved more than 100 px vertically and the vertical
          // speed exceeds the platform's minimum fling velocity. For example, a fast drag from
          // y=200 to y=350 (150 px) qualifies, while a mostly sideways swipe returns false and is
          // not handled here.
          if (Math.abs(e1.getY() - e2.getY()) > 100 && Math.abs(velocityY) > ViewConfiguration.getMinimumFlingVelocity()) {
            if (mPreviewEventListener != null) {
              mPreviewEventListener.onBackPressed();
            }
            return true;
          } else {
            return false;
          }
        }
      });

    }

    @Override
    public void loadImage(LocalMedia media, final int width, final int height) {
      // Returns before starting Glide when the holder's context fails the library's request check.
      if (!ActivityCompatHelper.assertValidRequest(itemView.getContext())) {
        return;
      }
      // Loads the media's available path, with a parallel thumbnail request for the custom data
      // shown until the full image arrives.
      Glide.with(itemView.getContext()).asDrawable().load(media.getAvailablePath())
          .thumbnail(Glide.with(itemView.getContext()).load(media.getCustomData()))
          .into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
              // Animated GIF and WebP results skip the subsampling view and play in the cover
              // view. Drawable types other than these and BitmapDrawable are not displayed.
              if (resource instanceof GifDrawable || resource instanceof WebpDrawable) {
                subsamplingScaleImageView.setVisibility(View.GONE);
                coverImageView.setImageDrawable(resource);
                if (resource instanceof Animatable) {
                  ((Animatable) resource).start();
                }
              } else if (resource instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                int wid = bitmap.getWidth();
                int hei = bitmap.getHeight();
                // Only bitmaps more than three times wider than tall, or taller than wide, go to
                // the subsampling view.
                if (isLongHorizontalImage(wid, hei)) {
                  subsamplingScaleImageView.setVisibility(View.VISIBLE);
                  subsamplingScaleImageView.setImage(ImageSource.cachedBitmap(bitmap));
                } else if (isLongVerticalImage(wid, hei)) {
                  try {
                    subsamplingScaleImageView.setVisibility(View.VISIBLE);
                    // Scales so the bitmap covers the screen in both directions, with a source
                    // centre of (0,0), the image's top-left corner. For example, a 500x2000 bitmap
                    // on a 1080x2340 screen gives max(2.16, 1.17) = 2.16, so the image fills the
                    // width.
                    float scaleValue = Math.max((float) screenWidth / bitmap.getWidth(), (float) screenHeight / bitmap.getHeight());
                    ImageViewState viewState = new ImageViewState(scaleValue, new PointF(0, 0), 0);
                    subsamplingScaleImageView.setImage(ImageSource.cachedBitmap(bitmap), viewState);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                } else {
                  // Ordinary proportions are shown in the cover view, with the subsampling view
                  // hidden.
                  subsamplingScaleImageView.setVisibility(View.GONE);
                  coverImageView.setImageDrawable(resource);
                }
              }
            }

            // A failed or cleared load leaves both views as they are.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
          });

    }
  }

  /**
   * True only when both sides are positive and the width is strictly more than three times the
   * height: 301x100 is long, 300x100 is not.
   */
  public static boolean isLongHorizontalImage(int w, int h) {
    return w > 0 && h > 0 && w > h * 3;
  }

  /**
   * Mirror of the horizontal test: 100x301 is long, 100x300 is not, and zero or negative sides
   * give false.
   */
  public static boolean isLongVerticalImage(int w, int h) {
    return w > 0 && h > 0 && h > w * 3;
  }
}
