/*
 * Fills a detail popup from one AudioProduct and lets the user play that product's audio sample.
 * setAudiobook must run first. It stores the product, clears the player reference and shows or
 * hides each label group depending on whether the matching field has content. onPlay reads the
 * stored product's sample URL, builds a MediaPlayer on first use and then toggles between play and
 * pause, while the player's status callbacks swap the play/pause CSS classes on the icon button.
 * onClose stops and disposes the player, and the basket button forwards its event to the onBuy
 * handler.
 */
package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;
import de._3m5.ravensburger.tiptoi.model.db.CategoryReference;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Optional;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;

public class AudioDetailPopup extends BasePopup {

    private static final Logger log = new LazyInstanceLogger(AudioDetailPopup.class);

    /**
     * The pattern gives a two-digit day and month and a four-digit year, separated by dots.
     */
    private static final DateFormat RELEASE_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");


    @FXML
    private Label title;

    @FXML
    private ImageView thumbnail;

    @FXML
    private Label infoAge;

    @FXML
    private Label infoCategory;

    @FXML
    private Label desc;

    @FXML
    private Label price;

    @FXML
    private VBox contentView;

    @FXML
    private Text author;

    @FXML
    private Text spokenBy;

    @FXML
    private Text playDuration;

    @FXML
    private Text series;

    @FXML
    private Text published;
    
    

    @FXML
    private Text authorLabel;

    @FXML
    private Text spokenByLabel;

    @FXML
    private Text playDurationLabel;

    @FXML
    private Text seriesLabel;

    @FXML
    private Text publishedLabel;

    
    
    @FXML
    private TextFlow authorGroup;

    @FXML
    private TextFlow spokenByGroup;

    @FXML
    private TextFlow playDurationGroup;

    @FXML
    private TextFlow seriesGroup;

    @FXML
    private TextFlow publishedGroup;

    
    
    @FXML
    private HBox playBtn;

    @FXML
    private Button playBtnIcon;

    @FXML
    private Button addToBasketBtn;


    /**
     * Created by the first onPlay call for the current product. It is null before that, after
     * setAudiobook, and after a failed URL build.
     */
    private MediaPlayer mediaPlayer;

    private AudioProduct audioProduct;

    /**
     * Set by the owner of the popup; onAddToBasket hands it, together with the button's event, to
     * dispatch.
     */
    public EventHandler<ActionEvent> onBuy;

    @FXML
    public void onAddToBasket(ActionEvent e) {
        dispatch(onBuy, e);
    }

    public void onPlay()
    {
        // A player is built only once per product; later calls reuse it and only toggle its state.
        if (mediaPlayer == null) {
            String urlStr = audioProduct.getAudioSample();
            try {
                // A MalformedURLException here, a URISyntaxException below, or a Media failure for
                // an unusable source all land in the catch block, which hides the play button.
                URL url = new URL(urlStr);
                // rebuild through URI so that unsafe characters get escaped
                url = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL();
                final Media media = new Media(url.toExternalForm());
                mediaPlayer = new MediaPlayer(media);
                // Errors the player reports later are only logged, and the button stays visible.
                mediaPlayer.setOnError(() -> {
                    log.warn("Could not play media: " + mediaPlayer.getError());
                });

                // onStop is shared by the stopped, halted and paused callbacks, so every
                // non-playing state shows the play icon. Each state change removes one icon class
                // and adds the other.
                Runnable onStop = () -> {
                    playBtnIcon.getStyleClass().remove("btn--pause");
                    playBtnIcon.getStyleClass().add("btn--play");
                };
                Runnable onPlay = () -> {
                    playBtnIcon.getStyleClass().remove("btn--play");
                    playBtnIcon.getStyleClass().add("btn--pause");
                };
                // Stopping at the end of the media rewinds the player and fires onStopped, so the
                // icon returns to play and the next press restarts the sample.
                Runnable onComplete = () -> mediaPlayer.stop();

                mediaPlayer.setOnStopped(onStop);
                mediaPlayer.setOnHalted(onStop);
                mediaPlayer.setOnPaused(onStop);
                mediaPlayer.setOnPlaying(onPlay);
                mediaPlayer.setOnEndOfMedia(onComplete);

            } catch (Exception e) {
                log.warn("Invalid media url " + urlStr, e);
                mediaPlayer = null;

                // The hide is queued onto the JavaFX application thread. Returning with
                // mediaPlayer null means a later press tries to build the player again.
                Platform.runLater(() -> {
                    playBtn.setVisible(false);
                    playBtn.setManaged(false);
                });
                return;
            }
        }

        // Any status other than PLAYING requests playback, including UNKNOWN right after creation;
        // JavaFX starts playing once the media is ready.
        if (mediaPlayer.getStatus() == MediaPlayer.Status.PLAYING) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.play();
        }
    }

    public void setAudiobook(AudioProduct audioProduct)
    {
        this.audioProduct = audioProduct;
        // Dropping the reference makes the next onPlay build a player for this product's sample
        // instead of reusing the previous one.
        this.mediaPlayer = null;

        // setManaged(false) together with setVisible(false) also takes the node out of layout, so
        // hidden controls leave no gap. The same pairing is used for every group below.
        if (StringUtils.isEmpty(audioProduct.getAudioSample())) {
            playBtn.setVisible(false);
            playBtn.setManaged(false);
        }
        else {
            playBtn.setVisible(true);
            playBtn.setManaged(true);
        }

        title.setText(audioProduct.getName());

        String imageLocalPath = audioProduct.getImageLocalPath();
        if (StringUtils.isNotEmpty(imageLocalPath)) {
            try {
                // Converts the local path to a file URL and loads the image in the background. If
                // the path is empty or the conversion fails, the thumbnail is left unchanged.
                thumbnail.setImage(new Image(new File(imageLocalPath).toURI().toURL().toExternalForm(), true));
            } catch (MalformedURLException e) {}
        }

        infoAge.setText(audioProduct.getAgeInfo());
        desc.setText(audioProduct.getDescription());

        if (audioProduct.getCategories() != null) {
            // Takes the first category reference that actually points to a category. If there is
            // none, the category label keeps its previous text.
            final Optional<CategoryReference> firstCategory = audioProduct.getCategories().stream().filter(cr -> cr.getCategory() != null).findFirst();
            if (firstCategory.isPresent()) {
                infoCategory.setText(firstCategory.get().getCategory().getName());
            }
        }

        // trimToNull treats a whitespace-only shop link as missing, which hides both the basket
        // button and the price label together.
        boolean hasShopLinkUrl = StringUtils.trimToNull(audioProduct.getShopLinkUrl()) != null;
        addToBasketBtn.setVisible(hasShopLinkUrl);
        addToBasketBtn.setManaged(hasShopLinkUrl);
        price.setVisible(hasShopLinkUrl);
        price.setManaged(hasShopLinkUrl);

        // The price text is set even when the label is hidden. The currency string fills {0} in
        // the localized pattern, e.g. a pattern "Info {0}" with "4,99" gives "Info 4,99".
        final String priceText = ResourceHelper.getCurrencyValue(audioProduct.getPrice(), getResources());
        final String infoText = getResources().getString("AudioDetailPopup.button.furtherInformation");
        price.setText(MessageFormat.format(infoText, priceText));

        if (StringUtils.isNotEmpty(audioProduct.getAuthor())) {
            author.setText(audioProduct.getAuthor());
            authorGroup.setVisible(true);
            authorGroup.setManaged(true);
        } else {
        	authorGroup.setVisible(false);
        	authorGroup.setManaged(false);
        }

        if (StringUtils.isNotEmpty(audioProduct.getNarrator())) {
            spokenBy.setText(audioProduct.getNarrator());
            spokenByGroup.setVisible(true);
            spokenByGroup.setManaged(true);
        } else {
        	spokenByGroup.setVisible(false);
        	spokenByGroup.setManaged(false);
        }

        if (StringUtils.isNotEmpty(audioProduct.getDurationInfo())) {
            playDuration.setText(audioProduct.getDurationInfo());
            playDurationGroup.setVisible(true);
            playDurationGroup.setManaged(true);
        } else {
        	playDurationGroup.setVisible(false);
        	playDurationGroup.setManaged(false);
        }

        if (StringUtils.isNotEmpty(audioProduct.getSeries())) {
            series.setText(audioProduct.getSeries());
            seriesGroup.setVisible(true);
            seriesGroup.setManaged(true);
        } else {
        	seriesGroup.setVisible(false);
        	seriesGroup.setManaged(false);
        }

        // A date at or before the epoch (getTime() of 0 or less) is treated like a missing date
        // and hides the published group.
        if (audioProduct.getReleaseDate() != null && audioProduct.getReleaseDate().getTime() > 0) {
            published.setText(RELEASE_DATE_FORMAT.format(audioProduct.getReleaseDate()));
            publishedGroup.setVisible(true);
            publishedGroup.setManaged(true);
        } else {
            publishedGroup.setVisible(false);
            publishedGroup.setManaged(false);
        }
    }

    @Override
    protected void onClose(ActionEvent e) {
        super.onClose(e);
        // Stopping and then disposing releases the player's media resources. Nothing is done if
        // play was never pressed.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.dispose();
        }
    }
}
