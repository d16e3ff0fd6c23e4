/*
 * Tile that shows an audio product's name, its formatted price and its local image. A zero price
 * gets a distinct free style.
 */
package de._3m5.ravensburger.tiptoi.view.component;

import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;
import de._3m5.ravensburger.tiptoi.view.ResourceHelper;

import java.io.File;
import java.net.MalformedURLException;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;

import org.apache.commons.lang3.StringUtils;

public class AudioTile extends Tile {

    protected AudioProduct audioProduct;

    @FXML
    protected Label priceLabel;
    @FXML
    protected StackPane imageContainer;

    public void setAudioProduct(AudioProduct product) {
        this.audioProduct = product;
        // Only a price of exactly zero switches the label style class from price to free and
        // recolours the image container. A null price skips this branch.
        if (product.getPrice() != null && product.getPrice().floatValue() == 0.0F) {
            priceLabel.getStyleClass().remove("label--price");
            priceLabel.getStyleClass().add("label--free");
            imageContainer.setStyle("-fx-background-color: #f7941e");
        }
        priceLabel.setText(ResourceHelper.getCurrencyValue(product.getPrice(), getResources()));
        nameLabel.setText(product.getName());

        String imageLocalPath = product.getImageLocalPath();
        if (StringUtils.isNotEmpty(imageLocalPath)) {
            try {
                // The second argument loads the image in the background. If the URL is malformed,
                // the image view is left unchanged.
                imageView.setImage(new Image(new File(imageLocalPath).toURI().toURL().toExternalForm(), true));
            } catch (MalformedURLException ignored) {
            }
        }
    }

    public AudioProduct getAudioProduct() {
        return audioProduct;
    }
}
