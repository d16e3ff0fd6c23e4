package de._3m5.ravensburger.tiptoi.view.component;

import de._3m5.ravensburger.tiptoi.model.db.Product;

import java.io.File;
import java.net.MalformedURLException;

import javafx.fxml.FXML;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;

import org.apache.commons.lang3.StringUtils;

/**
 * A tile that shows the image and the name of a product.
 */
public class ProductTile extends Tile {

	protected Product product;

	@FXML
	protected StackPane imageContainer;

	public void setProduct(Product product) {
		this.product = product;

		final String imageLocalPath = product.getImageLocalPath();
		if (StringUtils.isNotEmpty(imageLocalPath)) {
			try {
				imageView.setImage(new Image(new File(imageLocalPath).toURI().toURL().toExternalForm(), true));
			} catch (MalformedURLException e) {
				// Ignore, the tile stays without an image
			}
		}
		nameLabel.setText(product.getName());
	}

	public Product getProduct() {
		return product;
	}
}
