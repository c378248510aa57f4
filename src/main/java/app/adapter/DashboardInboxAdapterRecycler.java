/*
 * Binds dashboard inbox rows to a RecyclerView, each row a DashboardModel shown either in a
 * compact layout or an expanded "head" layout. The base adapter turns each row view into a
 * ViewHolder through model() and binds it through controller(). controller() picks the layout from
 * DashboardController's expand state and the row position, then runs the text, image, tag, option,
 * click, check and expand handlers in a fixed order. Taps go through handlerList to the video
 * dialog, the info dialog, or the audio player reached through PodstoreActivity's singleton.
 * Missing podcast and news artwork is extracted through PodstoreController and then loaded with
 * Picasso over a letter-drawable placeholder.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.handler.PlayerHandler;
import api.model.GenericModel;
import api.player.PlayerControllerService;
import api.utils.FunctionsUtils;
import api.utils.TextDrawableUtils;

import app.dao.DashboardDAO;
import app.dialog.DashboardDialog;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.view.DashboardController;

import com.amulyakhare.textdrawable.TextDrawable;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import leus.dev.app.activity.PlayerActivity;
import leus.dev.app.activity.PodstoreActivity;
import leus.dev.app.activity.PodstoreController;
import leus.dev.app.activity.R;

/**
 * Implements SectionedAdapter so the fast-scroll bubble can show getSectionName for the row under
 * the thumb.
 */
public class DashboardInboxAdapterRecycler extends GenericModelBaseAdapterRecycler implements FastScrollRecyclerView.SectionedAdapter {
  private NavigationModel navigationModel;

  public DashboardInboxAdapterRecycler(Context context, List<DashboardModel> models, NavigationModel navigationModel) {
    // The row layout id and the model list go to the base adapter, and model() wraps each row view
    // in a ViewHolder.
    super(R.layout.calvetia_adapter_new, context, models);
    this.navigationModel = navigationModel;
  }

  /**
   * For podcast, news and YouTube media the subtitle is prefixed with the type and a space, so
   * type X and subtitle Y give "X Y". Any other media shows the subtitle alone. The date comes
   * from getDateUpdateHuman, the same text getSectionName uses.
   */
  private void handlerText(final ViewHolder viewHolder, final DashboardModel dashboardModel) {
    if (dashboardModel != null) {
      try {
        String link = "";
        if (dashboardModel.isMediaPodcasts()) {
          link = "<font color=\"#2589c2\"></font>";
          link = link + dashboardModel.getType() + " " + dashboardModel.getSubtitle();
        } else if (dashboardModel.isMediaNews()) {
          link = "<font color=\"#ff6347\"></font>";
          link = link + dashboardModel.getType() + " " + dashboardModel.getSubtitle();
        } else if (dashboardModel.isMediaYoutube()) {
          link = "<font color=\"#f86c66\"></font>";
          link = link + dashboardModel.getType() + " " + dashboardModel.getSubtitle();
        } else {
          link = dashboardModel.getSubtitle();
        }
        // Html.fromHtml parses the font-tag markup built above instead of showing it as literal
        // text.
        viewHolder.textViewSubTitle.setText(Html.fromHtml(link));
        viewHolder.textViewTitle.setText(dashboardModel.getTitle());
        viewHolder.textViewData.setText(dashboardModel.getDateUpdateHuman(context));
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * Sets the subtitle's letter drawable first, so a recycled row's old picture is replaced at
   * once. If the model has an image, it is then loaded into the same view, with the letter
   * drawable as both the placeholder and the error image. isImageLocal chooses whether the image
   * string is read as a file path or as a URL.
   */
  private void handlerMinImage(ViewHolder viewHolder, DashboardModel dashboardModel) {
    try {
      if (viewHolder.miniImage != null) {
        TextDrawable textDrawable = TextDrawableUtils.getRoundWithCustomFontBorderRect(dashboardModel.getSubtitle(), dashboardModel.getSubtitle(), 6);
        viewHolder.miniImage.setImageDrawable(textDrawable);
        if (dashboardModel.getImage() != null) {
          if (dashboardModel.isImageLocal()) {
            File file = new File(dashboardModel.getImage());
            // fit() scales the image to the view's size, and the transformation rounds all corners
            // with radius 5. handlerHead uses radius 7 for the larger head image.
            Picasso.with(context).load(file).placeholder(textDrawable).error(textDrawable).fit().transform(new RoundedCornersTransformation(5, 0, RoundedCornersTransformation.CornerType.ALL)).into(viewHolder.miniImage);
          } else {
            String url = dashboardModel.getImage();
            Picasso.with(context).load(url).placeholder(textDrawable).error(textDrawable).fit().transform(new RoundedCornersTransformation(5, 0, RoundedCornersTransformation.CornerType.ALL)).into(viewHolder.miniImage);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * COMPLETED and FAVORITE are added independently, then exactly one of DOWNLOADING, LOCAL or
   * STREAM is added, and an active download wins over local media. For example, a completed,
   * non-favorite, local item that is not downloading gives " COMPLETED  LOCAL ".
   */
  private void handlerTags(ViewHolder viewHolder, DashboardModel dashboardModel) {
    try {
      StringBuilder builder = new StringBuilder();
      if (dashboardModel.isCompleted()) {
        builder.append("<font color=\"#009688\"> COMPLETED </font>");
      }
      if (dashboardModel.isFavorite()) {
        builder.append("<font color=\"#007b9a\"> FAVORITE </font>");
      }
      if (dashboardModel.isDownloadActive()) {
        builder.append("<font color=\"#ff5565\"> DOWNLOADING </font>");
      } else {
        if (dashboardModel.isMediaLocal()) {
          builder.append("<font color=\"#3f9e96\"> LOCAL </font>");
        } else {
          builder.append("<font color=\"#1E88E5\"> STREAM </font>");
        }
      }
      viewHolder.textViewStatusStream.setText(Html.fromHtml(builder.toString()));
      // controller runs handlerHead before this method, so this overwrites the date that
      // handlerHead wrote into textViewStreamHead.
      viewHolder.textViewStreamHead.setText(Html.fromHtml(builder.toString()));
      viewHolder.check.setVisibility(dashboardModel.isChecked() ? View.VISIBLE : View.GONE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Trims the value, replaces each pair of spaces with one, and upper-cases the first character,
   * so "  hello  world " becomes "Hello world". A value that is empty after trimming makes
   * substring throw.
   */
  private String upperCaseFirst(String value) {
    value = value.trim().replace("  ", " ");
    return value.substring(0, 1).toUpperCase() + value.substring(1);
  }

  /**
   * Returns null when the PodstoreActivity instance or its player service is absent. handlerList
   * checks for that null before it starts playback.
   */
  @Override
  public PlayerHandler getPlayerHandler() {
    if (PodstoreActivity.getInstance() != null) {
      PodstoreActivity podstoreActivity = PodstoreActivity.getInstance();
      PlayerControllerService service = podstoreActivity.gePlayerControllerService();
      if (service != null) {
        return service.getPlayerHandler();
      }
    }
    return null;
  }

  /**
   * One listener is shared by all four option views and opens DashboardDialog.click for this row's
   * model. Each view is null-checked because findViewById returns null when the id is not in the
   * inflated layout.
   */
  private void handlerOptions(final ViewHolder viewHolder, final DashboardModel dashboardModel) {
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DashboardDialog.click(dashboardModel, context);
      }
    };
    if (viewHolder.buttonOptionsHead != null) {
      viewHolder.buttonOptionsHead.setOnClickListener(listener);
    }
    if (viewHolder.buttonOptionsImageHead != null) {
      viewHolder.buttonOptionsImageHead.setOnClickListener(listener);
    }
    if (viewHolder.buttonOptions != null) {
      viewHolder.buttonOptions.setOnClickListener(listener);
    }
    if (viewHolder.buttonOptionsImage != null) {
      viewHolder.buttonOptionsImage.setOnClickListener(listener);
    }
  }

  @Override
  protected RecyclerView.ViewHolder model(View rowView) {
    return new ViewHolder(rowView);
  }

  /**
   * theme() runs first and resets the row's colors, so the handlers after it can override those
   * colors for checked or expanded rows. The casts require the list to hold DashboardModel items
   * and the holder to come from model().
   */
  @Override
  protected void controller(GenericModel genericModel, RecyclerView.ViewHolder holder) {
    try {
      final DashboardModel dashboardModel = (DashboardModel) genericModel;
      final ViewHolder viewHolder = ((ViewHolder) holder);
      theme(viewHolder);
      // The holder keeps the model id of its current bind.
      viewHolder.setId(dashboardModel.getId());
      DashboardController controller = DashboardController.getInstance();
      // Preload artwork for the first rows and for rows already expanded
      if (viewHolder.getAdapterPosition() < 5) {
        handlerExtractImage(dashboardModel);
      } else {
        // The holder's expand flag was set by handlerExpand at the end of the holder's previous
        // bind, so here it describes the row this holder showed before.
        if (viewHolder.isExpand()) {
          handlerExtractImage(dashboardModel);
        }
      }
      // Row 0 is expanded when DashboardController has no recorded state for it. Any row recorded
      // as expanded also uses the head layout. handlerExpand repeats this same condition to pick
      // the icon and set the flag.
      if ((viewHolder.getAdapterPosition() == 0 && controller.isExpandUnknown(dashboardModel.getId()))
              || (controller.isExpand(dashboardModel.getId()))) {
        handlerHead(viewHolder, dashboardModel);
        handlerExtractImage(dashboardModel);
      } else {
        handlerNormal(viewHolder, dashboardModel);
      }
      handlerText(viewHolder, dashboardModel);
      handlerMinImage(viewHolder, dashboardModel);
      handlerTags(viewHolder, dashboardModel);
      handlerOptions(viewHolder, dashboardModel);
      handlerOnClick(viewHolder, dashboardModel);
      handlerCheck(viewHolder, dashboardModel);
      handlerExpand(viewHolder, dashboardModel);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Extraction runs only while the model has no image. Podcasts take their artwork from the audio
   * source and news items from metadata; other media types are left alone.
   */
  private void handlerExtractImage(DashboardModel dashboardModel) {
    if (dashboardModel.isMediaPodcasts() && dashboardModel.getImage() == null) {
      PodstoreController.extractAudioImage(context, dashboardModel);
    }
    if (dashboardModel.isMediaNews() && dashboardModel.getImage() == null) {
      PodstoreController.extractMetaImage(context, dashboardModel);
    }
  }

  /**
   * Expanded rows get the NOTEXPAND icon and other rows get the EXPAND icon. The flag stored on
   * the holder is what controller reads on this holder's next bind. The check view is hidden in
   * both cases.
   */
  private void handlerExpand(final ViewHolder viewHolder, final DashboardModel dashboardModel) {
    if ((viewHolder.getAdapterPosition() == 0 && DashboardController.getInstance().isExpandUnknown(dashboardModel.getId())) || (DashboardController.getInstance().isExpand(dashboardModel.getId()))) {
      viewHolder.viewBackground.setBackgroundColor(Color.parseColor(getTheme().getColorprimary()));
      viewHolder.iconExpand.setImageResource(FunctionsUtils.ImageExpand.NOTEXPAND.resource);
      viewHolder.setExpand(true);
    } else {
      viewHolder.viewBackground.setBackgroundColor(Color.parseColor(getTheme().getColorprimary()));
      viewHolder.iconExpand.setImageResource(FunctionsUtils.ImageExpand.EXPAND.resource);
      viewHolder.setExpand(false);
    }
    viewHolder.check.setVisibility(View.GONE);
  }

  /**
   * Checked rows get a white mail icon and the theme's light text color on the title. Unchecked
   * rows get a green check icon and the normal text color, which replaces the title color theme()
   * set.
   */
  private void handlerCheck(final ViewHolder viewHolder, final DashboardModel dashboardModel) {
    if (dashboardModel.isChecked()) {
      viewHolder.viewBackground.setBackgroundColor(Color.parseColor(getTheme().getColorprimary()));
      viewHolder.iconCheck.setColorFilter(Color.parseColor("#FFFFFF"));
      viewHolder.iconCheck.setImageResource(R.drawable.ic_mail_white_36dp);
      viewHolder.textViewTitle.setTextColor(Color.parseColor(getTheme().getTextlite()));
    } else {
      viewHolder.viewBackground.setBackgroundColor(Color.parseColor(getTheme().getColorprimary()));
      viewHolder.iconCheck.setColorFilter(Color.parseColor("#00C853"));
      viewHolder.iconCheck.setImageResource(R.drawable.ic_check_white_36dp);
      viewHolder.textViewTitle.setTextColor(Color.parseColor(getTheme().getText()));
    }
    viewHolder.check.setVisibility(View.GONE);
  }

  /**
   * A tap on the compact foreground, the mini image or the head image extracts artwork if needed
   * and then routes through handlerList. A long press on any of them opens the info dialog
   * instead. Returning true marks the long press as consumed, so no click is delivered after it.
   */
  private void handlerOnClick(ViewHolder viewHolder, final DashboardModel dashboardModel) {
    viewHolder.viewForeground.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View view) {
        handlerExtractImage(dashboardModel);
        DashboardDialog.info(dashboardModel, context);
        return true;
      }
    });

    viewHolder.viewForeground.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handlerExtractImage(dashboardModel);
        handlerList(dashboardModel);
      }
    });
    viewHolder.miniImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handlerExtractImage(dashboardModel);
        handlerList(dashboardModel);
      }
    });
    viewHolder.miniImage.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View view) {
        handlerExtractImage(dashboardModel);
        DashboardDialog.info(dashboardModel, context);
        return true;
      }
    });
    viewHolder.miniImageHead.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handlerExtractImage(dashboardModel);
        handlerList(dashboardModel);
      }
    });
    viewHolder.miniImageHead.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View view) {
        handlerExtractImage(dashboardModel);
        DashboardDialog.info(dashboardModel, context);
        return true;
      }
    });
  }

  /**
   * Routes by stream type: YouTube stops audio and opens the video dialog, news opens the info
   * dialog, and anything else is played as audio in PlayerActivity when the player is available.
   */
  private void handlerList(final DashboardModel dashboardModel) {
    if (FunctionsUtils.isYoutube(dashboardModel.getMediaStream())) {
      try {
        PodstoreActivity.getInstance().gePlayerControllerService().stop();
        DashboardDialog.showVideo(context, dashboardModel.getMediaStream());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (FunctionsUtils.isNews(dashboardModel.getMediaStream())) {
      DashboardDialog.info(dashboardModel, context);
    } else if (getPlayerHandler() != null) {
      // The selection is recorded in DashboardController before it is read back. The player
      // therefore loads the row with the same id that the controller now holds as selected.
      DashboardController.getInstance().setDashboardModelSelected(dashboardModel.getId());
      // The player gets the stored row of the selection, so it starts from the position the
      // player service saved, not from the list's older copy.
      DashboardModel modelSelected = DashboardController.getInstance().getDashboardModelSelected();
      // Like the YouTube branch, the tap does nothing when the activity or its player service
      // is unavailable.
      getPlayerHandler().loadAudio((DashboardModel) DashboardDAO.getInstance(context).select(modelSelected.getId()), context);
      // Playback starts after the audio is loaded, and only then is PlayerActivity opened.
      getPlayerHandler().play();
      Intent intent = new Intent(context, PlayerActivity.class);
      context.startActivity(intent);
    }
  }

  /**
   * Shows the compact layout and hides the head layout. handlerHead does the reverse.
   */
  public void handlerNormal(final ViewHolder viewHolder, DashboardModel dashboardModel) {
    viewHolder.viewForegroundHead.setVisibility(View.GONE);
    viewHolder.adapterinboxfull.setVisibility(View.VISIBLE);
  }

  /**
   * Checked rows get the theme's inactive text color on the head title. The head image uses a
   * larger letter drawable and corner radius 7, and the image follows the same local-file or URL
   * rule as handlerMinImage.
   */
  public void handlerHead(final ViewHolder viewHolder, DashboardModel dashboardModel) {
    viewHolder.viewForegroundHead.setVisibility(View.VISIBLE);
    viewHolder.adapterinboxfull.setVisibility(View.GONE);
    if (dashboardModel.isChecked()) {
      viewHolder.textViewTitleHead.setTextColor(Color.parseColor(getTheme().getTextunactive()));
    } else {
      viewHolder.textViewTitleHead.setTextColor(Color.parseColor(getTheme().getText()));
    }
    // A null title, type or subtitle throws here, and controller catches it, which skips the rest
    // of that row's binding.
    viewHolder.textViewTitleHead.setText(dashboardModel.getTitle().toUpperCase());
    viewHolder.textViewDateHead.setText(dashboardModel.getType().toUpperCase() + " " + dashboardModel.getSubtitle().toUpperCase());
    viewHolder.textViewStreamHead.setText(dashboardModel.getDateUpdateHuman(context));
    if (viewHolder.miniImageHead != null) {
      TextDrawable textDrawable = TextDrawableUtils.getRoundWithCustomFontBorderRect(dashboardModel.getSubtitle(), dashboardModel.getSubtitle(), 10, 4);
      viewHolder.miniImageHead.setImageDrawable(textDrawable);
      if (dashboardModel.getImage() != null) {
        if (dashboardModel.isImageLocal()) {
          File file = new File(dashboardModel.getImage());
          Picasso.with(context).load(file).placeholder(textDrawable).error(textDrawable).fit().transform(new RoundedCornersTransformation(7, 0, RoundedCornersTransformation.CornerType.ALL)).into(viewHolder.miniImageHead);
        } else {
          String url = dashboardModel.getImage();
          Picasso.with(context).load(url).placeholder(textDrawable).error(textDrawable).fit().transform(new RoundedCornersTransformation(7, 0, RoundedCornersTransformation.CornerType.ALL)).into(viewHolder.miniImageHead);
        }
      }
    }
  }

  /**
   * Rows that share a human-readable update date show the same label in the fast-scroll bubble.
   */
  @Override
  public String getSectionName(int position) {
    DashboardModel dashboardModel = getItem(position);
    return dashboardModel.getDateUpdateHuman(context);
  }

  /**
   * Holds the views of both the compact and the head layouts, since each row shows one and hides
   * the other. It also keeps the bound model id and the expand flag from the last bind.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout viewBackground;
    public ImageView iconCheck, iconExpand;
    public RelativeLayout viewForeground;
    private View adapterinboxfull, buttonOptions;
    private ImageView buttonOptionsImage;
    private TextView textViewTitle;
    private ImageView miniImage;
    private TextView textViewSubTitle;
    private TextView textViewData;
    private TextView textViewStatusStream;
    private int id;
    private boolean expand;
    private ImageView check;

    public LinearLayout viewForegroundHead;
    private ImageView miniImageHead;
    private TextView textViewTitleHead;
    private ImageView buttonOptionsImageHead;
    private View buttonOptionsHead;
    private TextView textViewDateHead;
    private TextView textViewStreamHead;

    /**
     * Private, so only this adapter's model() creates holders.
     */
    private ViewHolder(View view) {
      super(view);

      viewBackground = view.findViewById(R.id.view_background);
      iconCheck = (ImageView) view.findViewById(R.id.delete_icon1);
      iconExpand = (ImageView) view.findViewById(R.id.delete_icon2);
      viewForeground = view.findViewById(R.id.view_foreground);

      adapterinboxfull = view.findViewById(R.id.adapterinboxfull);
      miniImage = (ImageView) view.findViewById(R.id.adapter_calvetia_logo_letter);
      check = (ImageView) view.findViewById(R.id.check);
      textViewSubTitle = (TextView) view.findViewById(R.id.adapter_calvetia_subtitle);
      textViewData = (TextView) view.findViewById(R.id.adapter_download_size);
      textViewStatusStream = (TextView) view.findViewById(R.id.adapter_calvetia_stream);
      buttonOptions = view.findViewById(R.id.adapter_download_options);
      buttonOptionsImage = (ImageView) view.findViewById(R.id.adapter_download_options_image);
      textViewTitle = (TextView) view.findViewById(R.id.adapter_download_title);

      viewForegroundHead = view.findViewById(R.id.view_backgroundHead);
      miniImageHead = (ImageView) view.findViewById(R.id.adapter_calvetia_logo_letter_head);
      textViewTitleHead = (TextView) view.findViewById(R.id.adapter_calvetia_title_head);
      buttonOptionsImageHead = (ImageView) view.findViewById(R.id.adapter_download_options_image_head);
      buttonOptionsHead = view.findViewById(R.id.adapter_download_options_head);
      textViewDateHead = (TextView) view.findViewById(R.id.adapter_calvetia_subtitle_head);
      textViewStreamHead = (TextView) view.findViewById(R.id.adapter_download_size__head);
    }

    public void setId(int id) {
      this.id = id;
    }

    public int getId() {
      return id;
    }

    public boolean isExpand() {
      return expand;
    }

    public void setExpand(boolean expand) {
      this.expand = expand;
    }
  }

  /**
   * Applies the theme's list, text, icon and check colors to every view in both layouts on each
   * bind. This clears colors left by a recycled row before the other handlers run. An unparseable
   * color string makes Color.parseColor throw, and controller catches that.
   */
  public void theme(ViewHolder viewHolder) {
    viewHolder.viewForegroundHead.setBackgroundColor(Color.parseColor(getTheme().getListcolor()));
    viewHolder.viewForeground.setBackgroundColor(Color.parseColor(getTheme().getListcolor()));
    viewHolder.miniImage.setBackgroundColor(Color.parseColor(getTheme().getListcolor()));
    viewHolder.miniImageHead.setBackgroundColor(Color.parseColor(getTheme().getListcolor()));

    viewHolder.textViewTitle.setTextColor(Color.parseColor(getTheme().getText()));
    viewHolder.textViewTitleHead.setTextColor(Color.parseColor(getTheme().getText()));

    viewHolder.textViewSubTitle.setTextColor(Color.parseColor(getTheme().getTextunactive()));
    viewHolder.textViewData.setTextColor(Color.parseColor(getTheme().getTextunactive()));
    viewHolder.buttonOptionsImage.setColorFilter(Color.parseColor(getTheme().getIconcolor()));
    viewHolder.buttonOptionsImageHead.setColorFilter(Color.parseColor(getTheme().getIconcolor()));
    viewHolder.adapterinboxfull.setBackgroundColor(Color.parseColor(getTheme().getListcolor()));

    viewHolder.viewBackground.setBackgroundColor(Color.parseColor(getTheme().getCheckcolor()));
    viewHolder.iconCheck.setColorFilter(Color.parseColor("#00C853"));

    viewHolder.iconExpand.setColorFilter(Color.parseColor(getTheme().getColorsecondary()));

    viewHolder.textViewDateHead.setTextColor(Color.parseColor(getTheme().getTextunactive()));
    viewHolder.textViewStreamHead.setTextColor(Color.parseColor(getTheme().getTextunactive()));

  }
}
