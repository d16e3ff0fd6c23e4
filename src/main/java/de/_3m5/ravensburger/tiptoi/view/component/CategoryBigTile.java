/*
 * Reuses CategoryTile unchanged. ViewLoader still resolves an FXML file of its own name.
 */
package de._3m5.ravensburger.tiptoi.view.component;

public class CategoryBigTile extends CategoryTile {
}
