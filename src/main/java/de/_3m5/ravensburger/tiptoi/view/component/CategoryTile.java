/*
 * Tile bound to a category. It stores the category, loads the category's local image in the
 * background when a path is present, and shows the category name. If the file URL cannot be built,
 * the image stays as it was.
 */
package de._3m5.ravensburger.tiptoi.view.component;

import de._3m5.ravensburger.tiptoi.model.db.Category;

import java.io.File;
import java.net.MalformedURLException;

import javafx.scene.image.Image;

import org.apache.commons.lang3.StringUtils;

public class CategoryTile extends Tile {

    private Category category;

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;

        String imageLocalPath = category.getImageLocalPath();
        if (StringUtils.isNotEmpty(imageLocalPath)) {
            try {
                imageView.setImage(new Image(new File(imageLocalPath).toURI().toURL().toExternalForm(), true));
            } catch (MalformedURLException ignored) {
            }
        }
        nameLabel.setText(category.getName());
    }
}
