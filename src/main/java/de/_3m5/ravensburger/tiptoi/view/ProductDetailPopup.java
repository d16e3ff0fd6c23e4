/*
 * Fills a product detail popup from a Product and chooses a single action button for it.
 * setProduct writes the labels and images, removes the subtitle, figure button or player label
 * when they do not apply, then calls setActionBtn, which picks download, copy, update or delete
 * from which game files exist and the product state. The button's handler calls one of the public
 * onX methods, and each of them hands the matching public handler field to dispatch. onFigure
 * flips showFiguresToggle to swap between the figure image and the description content, and
 * setProduct resets that flag to false.
 */
package de._3m5.ravensburger.tiptoi.view;

import de._3m5.ravensburger.tiptoi.model.db.Category;
import de._3m5.ravensburger.tiptoi.model.db.CategoryReference;
import de._3m5.ravensburger.tiptoi.model.db.Product;
import de._3m5.ravensburger.tiptoi.model.db.ProductState;

import java.io.File;
import java.net.MalformedURLException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

public class ProductDetailPopup extends BasePopup
{
	@FXML
	private Label title;
	@FXML
	private Label subtitle;
	@FXML
	private Label infoAge;
	@FXML
	private Label infoPlayer;
	@FXML
	private Label infoCategory;
	@FXML
	private Label desc;
	@FXML
	private ImageView thumbnail;
	@FXML
	private ImageView figureImage;
	@FXML
	private Button figureBtn;
	@FXML
	private Button actionBtn;
	@FXML
	private VBox contentView;
	@FXML
	private VBox titleContainer;
	@FXML
	private VBox sidebarBtnContainer;
	@FXML
	private HBox infoBar;

	private Product product;
	/**
	 * True while the figure image is shown in place of the content view; only onFigure flips it
	 * and setProduct resets it.
	 */
	private boolean showFiguresToggle;

	/**
	 * The owner of the popup sets these handlers; the action button reaches them at click time
	 * through the onX methods, so a handler assigned after setProduct is still used.
	 */
	public EventHandler<ActionEvent> onDownload;
	public EventHandler<ActionEvent> onCopy;
	public EventHandler<ActionEvent> onUpdate;
	public EventHandler<ActionEvent> onDelete;

	public Product getProduct()
	{
		return product;
	}

	public void setProduct(Product product)
	{
		this.product=product;
		this.showFiguresToggle=false;

		title.setText(product.getName());
		subtitle.setText(product.getSubtitle());

		String imageLocalPath=product.getImageLocalPath();
		if (StringUtils.isNoneEmpty(imageLocalPath))
		{
			try
			{
				// The path becomes a file URL for Image, and the true flag loads the image in the
				// background; a path that cannot form a URL leaves the thumbnail unchanged.
				thumbnail.setImage(new Image(new File(imageLocalPath).toURI().toURL().toExternalForm(),true));
			}
			catch (MalformedURLException e)
			{
				// ignore bad images
			}
		}

		infoAge.setText(product.getAgeInfo());
		desc.setText(product.getDescription());

		// Only the first category with a non-null Category sets the category label, but every such
		// category is checked for the book flag, so any book category among them hides the
		// subtitle.
		boolean firstCategory=true;
		for (CategoryReference categoryRef : product.getCategories())
		{
			Category category=categoryRef.getCategory();

			if (category!=null)
			{
				if (firstCategory)
				{
					infoCategory.setText(category.getName());
					firstCategory=false;
				}

				/* book categories hide the subtitle */
				if (category.isBookCategory())
				{
					titleContainer.getChildren().remove(subtitle);
				}
			}
		}

		String pawnsImageLocalPath=product.getPawnsImageLocalPath();
		if (StringUtils.isNotEmpty(pawnsImageLocalPath))
		{
			try
			{
				figureImage.setImage(new Image(new File(pawnsImageLocalPath).toURI().toURL().toExternalForm(),true));
			}
			catch (MalformedURLException e)
			{
				// ignore bad images
			}
		}
		else
		{
			// Without a figures image the toggle button is removed from its container, so onFigure
			// cannot be reached from it.
			sidebarBtnContainer.getChildren().remove(figureBtn);
		}

		// Empty players text removes the player label from the info bar instead of showing a blank
		// entry; nodes removed here are not added back by this method.
		String playersInfo=getProduct().getPlayersInfo();
		if (playersInfo.length()==0)
		{
			infoBar.getChildren().remove(infoPlayer);
		}
		else
		{
			infoPlayer.setText(playersInfo);
		}
		setActionBtn(product);
	}

	private void setActionBtn(Product product)
	{
		String actionTxt=null;

		// With neither a local nor a device game file, download is the only choice.
		if (product.getLocalGameFile()==null && product.getTiptoiGameFile()==null)
		{
			actionTxt=getResources().getString("ProductDetailPopup.button.download");
			actionBtn.setOnAction(e->onDownload(e));
		}
		else if (product.getLocalGameFile()!=null && product.getTiptoiGameFile()!=null)
		{
			// With both files present, either update state offers update; any other state offers
			// delete.
			if (product.getState()==ProductState.DEVICE_UPDATE_AVAILABLE || product.getState()==ProductState.LOCAL_UPDATE_AVAILABLE)
			{
				actionTxt=getResources().getString("ProductDetailPopup.button.update");
				actionBtn.setOnAction(e->onUpdate(e));
			}
			else
			{
				actionTxt=getResources().getString("ProductDetailPopup.button.delete");
				actionBtn.setOnAction(e->onDelete(e));
			}
		}
		else
		{
			// Exactly one of the two files is set here, so only one of the following blocks runs.
			// For example, a local file with state LOCAL_UPDATE_AVAILABLE gives update, and a
			// local file with any other state gives copy.
			if (product.getLocalGameFile()!=null)
			{
				if (product.getState()==ProductState.LOCAL_UPDATE_AVAILABLE)
				{
					actionTxt=getResources().getString("ProductDetailPopup.button.update");
					actionBtn.setOnAction(e->onUpdate(e));
				}
				else
				{
					actionTxt=getResources().getString("ProductDetailPopup.button.copy");
					actionBtn.setOnAction(e->onCopy(e));
				}
			}

			// A device file gives update for DEVICE_UPDATE_AVAILABLE and delete for any other
			// state.
			if (product.getTiptoiGameFile()!=null)
			{
				if (product.getState()==ProductState.DEVICE_UPDATE_AVAILABLE)
				{
					actionTxt=getResources().getString("ProductDetailPopup.button.update");
					actionBtn.setOnAction(e->onUpdate(e));
				}
				else
				{
					actionTxt=getResources().getString("ProductDetailPopup.button.delete");
					actionBtn.setOnAction(e->onDelete(e));
				}
			}
		}

		actionBtn.setText(actionTxt);
	}

	public void onFigure()
	{

		// Switching to figures relabels the button to lead back to the description and swaps its
		// small-text style class for the white one; the else branch restores both.
		if (!showFiguresToggle)
		{
			figureBtn.setText(getResources().getString("ProductDetailPopup.button.description"));
			figureBtn.getStyleClass().remove("text--verySmall");
			figureBtn.getStyleClass().add("text-white");
			figureImage.setVisible(true);
			contentView.setVisible(false);
			showFiguresToggle=true;

		}
		else
		{
			figureBtn.setText(getResources().getString("ProductDetailPopup.button.figures"));
			figureBtn.getStyleClass().remove("text-white");
			figureBtn.getStyleClass().add("text--verySmall");
			figureImage.setVisible(false);
			contentView.setVisible(true);
			showFiguresToggle=false;
		}
	}

	/**
	 * The action button's lambda calls this method, which shares its name with the handler field
	 * it forwards.
	 */
	public void onDownload(ActionEvent e)
	{
		dispatch(onDownload,e);
	}

	public void onCopy(ActionEvent e)
	{

		dispatch(onCopy,e);
	}

	public void onUpdate(ActionEvent e)
	{
		dispatch(onUpdate,e);
	}

	public void onDelete(ActionEvent e)
	{
		dispatch(onDelete,e);
	}
}
