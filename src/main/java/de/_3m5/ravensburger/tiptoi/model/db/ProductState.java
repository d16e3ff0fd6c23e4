package de._3m5.ravensburger.tiptoi.model.db;

/**
 * Installation states of a product.
 *
 * @see Product
 */
public enum ProductState {

  /**
   * The product is not installed, neither locally nor on the tiptoi.
   */
  NOT_INSTALLED,

  /**
   * The product is installed locally but not on the tiptoi.
   */
  LOCAL_INSTALLED,

  /**
   * The product is installed on the tiptoi but not locally.
   */
  DEVICE_INSTALLED,

  /**
   * The product is installed locally in an older version than available
   */
  LOCAL_UPDATE_AVAILABLE,

  /**
   * The product is installed on the tiptoi in an older version than available (locally)
   */
  DEVICE_UPDATE_AVAILABLE
}
