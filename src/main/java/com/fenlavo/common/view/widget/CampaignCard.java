/*
 * Shows a promotion card only while promotions are enabled, filling its title, subtitle and image
 * from the current campaign, and hides itself otherwise. updateVisibility does the read and the
 * binding; it runs once during construction and can be called again to pick up a changed campaign.
 * Clicks on the card, its image or the secondary button mark the promotion clicked, log an
 * analytics event, open the campaign URL and notify onImageClick. The primary button only marks it
 * clicked and notifies onPrimaryClick.
 */
package com.fenlavo.common.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.base.AppInitializer;
import app.base.R;
import app.promo.Campaign;
import app.storage.AndroidIdStore;
import app.ui.DeviceUtils;
import app.view.ViewUtils;

public class CampaignCard extends RelativeLayout implements View.OnClickListener {

    private Campaign campaign;
    private CampaignListener listener;

    private TextView titleView;
    private TextView subtitleView;

    private ImageView imageView;
    private Button primaryButton;
    private Button secondaryButton;

    public CampaignCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CampaignCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views must be looked up before updateVisibility runs, since it sets text, images and
        // listeners on them.
        initViews();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this card itself, so content is the card and the
        // lookups search its children.
        View content = LayoutInflater.from(getContext())
                .inflate(R.layout.campaign_card, this, true);

        titleView = content.findViewById(R.id.campaign_title);
        subtitleView = content.findViewById(R.id.campaign_subtitle);

        imageView = content.findViewById(R.id.campaign_image);
        primaryButton = content.findViewById(R.id.campaign_primary_button);
        secondaryButton = content.findViewById(R.id.campaign_secondary_button);

        updateVisibility();
    }

    private void bindCampaign(Campaign campaign) {
        // A null campaign leaves the texts and the image as they were.
        if (campaign != null) {
            AndroidIdStore.setText(titleView, campaign.title);
            AndroidIdStore.setText(subtitleView, campaign.subtitle);

            // The image view is made visible only when Glide delivers a drawable; returning false
            // from both callbacks lets Glide carry on with its default handling of the target.
            Glide.with(getContext()).load(campaign.imageUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imageView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    public boolean isPromotionEnabled() {
        // Read fresh on each call, so visibility follows the current promotions state.
        return AppInitializer.getCore().getBilling().getPromotions().isEnabled();
    }

    public void updateVisibility() {
        if (isPromotionEnabled()) {
            this.campaign = AppInitializer.getCore().getBilling().getPromotions().getCampaign();
            setVisibility(VISIBLE);
            bindCampaign(campaign);

            // Listeners are attached only on the enabled path; the card's own clicks reach onClick
            // and are caught there by the instanceof check.
            setOnClickListener(this);
            imageView.setOnClickListener(this);

            secondaryButton.setOnClickListener(this);
            primaryButton.setOnClickListener(this);

        } else {
            setVisibility(GONE);
        }
    }

    public void setPrimaryButtonVisible(boolean visible) {
        ViewUtils.setVisible(primaryButton, visible);
    }

    public void setSecondaryButtonVisible(boolean visible) {
        ViewUtils.setVisible(secondaryButton, visible);
    }

    @Override
    public void onClick(View v) {
        // Clicks before any campaign was loaded do nothing.
        if (campaign == null) {
            return;
        }

        int id = v.getId();
        // Example: a click on the secondary button, the image or the card itself takes the else
        // branch, the primary button takes the inner branch, and any other id is ignored.
        if (id != R.id.campaign_secondary_button && id != R.id.campaign_image && !(v instanceof CampaignCard)) {
            if (id == R.id.campaign_primary_button) {
                // primary click
                AppInitializer.getCore().getBilling().getPromotions().markClicked();

                if (listener != null) {
                    listener.onPrimaryClick();
                }
            }
        } else {
            // image, secondary button or card click
            AppInitializer.getCore().getBilling().getPromotions().markClicked();

            AppInitializer.getCore().getData().getAnalytics()
                    .logEvent("PROMOTION", campaign.analyticsId);

            DeviceUtils.INSTANCE.openUrl(campaign.url);

            // The listener is optional and is set only through setListener.
            if (listener != null) {
                listener.onImageClick();
            }
        }
    }

    public void setListener(CampaignListener listener) {
        this.listener = listener;
    }

    public interface CampaignListener {

        void onPrimaryClick();

        void onImageClick();
    }
}
