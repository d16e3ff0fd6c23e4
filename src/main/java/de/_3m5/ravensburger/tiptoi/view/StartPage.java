/*
 * Controller for the start screen. It shows a version headline, a key-visual image chosen by a
 * flag and the language, and a teaser box that reacts to the teaser property. A button in that box
 * opens the teaser's link in the browser. initialize registers the teaser listener, so a teaser
 * must be set after FXML loading for the box to update. A teaser set earlier only shows once the
 * value changes again.
 */
package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.TiptoiManager;
import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.model.db.Teaser;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

public class StartPage extends BasePage {

    @FXML
    private VBox teaserBox;
    @FXML
    private ImageView teaserImage;
    @FXML
    private Label teaserHeadline;
    @FXML
    private Label teaserText;
    @FXML
    private Button teaserButton;
    @FXML
    private Label welcomeHeadline3;
    @FXML
    private ImageView keyVisual;
    /**
     * The box is only filled by the listener added in initialize. Setting the same teaser again
     * fires no change.
     */
    private final ObjectProperty<Teaser> teaser = new SimpleObjectProperty<>(this, "teaser");

    public ObjectProperty<Teaser> teaserProperty() {
        return teaser;
    }

    public Teaser getTeaser() {
        return teaser.get();
    }

    public void setTeaser(Teaser teaser) {
        this.teaser.set(teaser);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        // With no version, the literal "LOCAL BUILD" is shown. Otherwise the bundle pattern is
        // formatted with the version as argument {0}.
        String versionText = TiptoiManager.VERSION != null
                ? MessageFormat.format(resources.getString("StartScreen.WelcomeHeadline3"), TiptoiManager.VERSION)
                : "LOCAL BUILD";
        welcomeHeadline3.setText(versionText);
        teaser.addListener((observable, oldTeaser, newTeaser) -> {
            if (newTeaser != null) {
                teaserBox.setVisible(true);

                // The local file path becomes a file URI, because Image loads from a URL string
                // and not from a plain path.
                URI imagePath = new File(newTeaser.getImageLocalPath()).toURI();

                teaserButton.setText(newTeaser.getButtonLabel());
                teaserImage.setImage(new Image(imagePath.toString()));
                teaserHeadline.setText(newTeaser.getHeadline());

                // force a new line to indicate that the text is to long -> clip
                teaserText.setText(newTeaser.getText() + "\n \n ");
                // CLIP cuts overflowing text without adding an ellipsis.
                teaserText.setTextOverrun(OverrunStyle.CLIP);
            } else {
                teaserBox.setVisible(false);
            }
        });
    }

    public void initKeyVisual(boolean showNewTiptoi, Language language) {
        // Example: flag true and ISO code "de_DE" give "images/keyvisual_v4_de.png", resolved
        // relative to this class's package. The ISO code needs at least two characters, or
        // substring throws.
        String resourceName = "images/keyvisual_v" + ((showNewTiptoi) ? "4" : "1") + "_" + language.getIsoCode().substring(0, 2).toLowerCase() + ".png";
        keyVisual.setImage(new Image(getClass().getResourceAsStream(resourceName)));
    }

    @FXML
    public void onTeaserButtonClicked() {
        // With no teaser or an empty link, the click does nothing.
        if (teaser.get() != null) {
            String linkUrl = teaser.get().getLinkUrl();
            if (StringUtils.isNotEmpty(linkUrl)) {
                HttpBrowser.browse(linkUrl, getResources());
            }
        }
    }

    @Override
    public boolean isProductPage() {
        return false;
    }

    @Override
    public boolean isManagementPage() {
        return false;
    }
}
