package de._3m5.ravensburger.tiptoi.view.skin;

import javafx.scene.control.skin.ProgressBarSkin;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

/**
 * Custom skin for progress bars that enables a running pattern inside the progress bar.
 *
 */
public class TiptoiProgressBarSkin extends ProgressBarSkin {

  /**
   * Keeps the timeline for the animation
   */
  private Timeline backgroundAnimationTimeline = null;

  /**
   * Calls super constructor.
   * 
     * @param control
   */
  public TiptoiProgressBarSkin(ProgressBar control) {
    super(control);
    registerChangeListener(control.visibleProperty(), o -> updateAnimation());
    registerChangeListener(control.parentProperty(), o -> updateAnimation());
    registerChangeListener(control.sceneProperty(), o -> updateAnimation());
  }

  @Override
  // FIXME This is a horrible hack to inject the animated pattern into the progress bar.
  protected void layoutChildren(double x, double y, double w, double h) {
    super.layoutChildren(x, y, w, h);
    ObservableList<Node> children = getChildren();

    StackPane bar = null;
    for (Node child : children) {
      if (child instanceof StackPane && child.getStyleClass().contains("bar")) {
        bar = (StackPane) child;
        break;
      }
    }
    if (bar != null) {
      bar.setVisible(bar.getWidth() >= 26);
    } else {
      System.err.println("Could not find bar in progress bar skin!");
      return;
    }

    if (backgroundAnimationTimeline == null) {
      // Create animation to change background by adding animated css style property to bar

      // Create animated property
      SimpleIntegerProperty xOffsetProperty = new SimpleIntegerProperty(0);

      // Create property for style: Example
      // "\t-fx-background-color: linear-gradient(from {xOffsetProperty.get()}px 0px to {xOffsetProperty.get()+11}px 3px, repeat, #fff 0%, #fff 49%, #e7e8e9 50%, #e7e8e9 99%);";
      StringExpression styleProperty =
          new SimpleStringProperty("\t-fx-background-color: linear-gradient(from ")
              .concat(xOffsetProperty).concat("px 0px to ").concat(xOffsetProperty.add(11))
              .concat("px 3px, repeat, #fff 0%, #fff 49%, #e7e8e9 50%, #e7e8e9 99%);");

      // Bind style property to bar
      bar.styleProperty().bind(styleProperty);

      // Create timeline with animation
      backgroundAnimationTimeline =
          new Timeline(new KeyFrame(Duration.ZERO, new KeyValue(xOffsetProperty, 24)),
              new KeyFrame(Duration.millis(600), new KeyValue(xOffsetProperty, 0)));

      // Start animation
      backgroundAnimationTimeline.setCycleCount(Timeline.INDEFINITE);
      backgroundAnimationTimeline.play();
    }
  }

  @Override
  public void dispose() {
    // Stop animation if skin needs to be disposed
    super.dispose();
    if (backgroundAnimationTimeline != null) {
      backgroundAnimationTimeline.stop();
      backgroundAnimationTimeline = null;
    }
  };

  protected void updateAnimation() {
    // Determine if timeline needs to be started or paused (if its controls visibility changes)

    if (backgroundAnimationTimeline != null) {
      ProgressIndicator control = getSkinnable();
      final boolean isTreeVisible =
          control.isVisible() && control.getParent() != null && control.getScene() != null;

      if (!isTreeVisible) {
        backgroundAnimationTimeline.pause();
      } else {
        backgroundAnimationTimeline.play();
      }
    }
  }

}
