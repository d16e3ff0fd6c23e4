/*
 * Downloads the product catalogue XML for one language into the per-user data directory and parses
 * it with JAXB. It then starts downloads of every referenced image and links products to game
 * files already on disk. Progress of the catalogue download, the game file scan and each image
 * download is merged into one observable, whose events are re-sent with this reader as source.
 * Image local paths are written into the model as soon as each download starts, and the method
 * waits for all of them before firing completion and returning the database.
 */
package de._3m5.ravensburger.tiptoi.io;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;
import de._3m5.ravensburger.tiptoi.model.ApplicationConfiguration;
import de._3m5.ravensburger.tiptoi.model.Language;
import de._3m5.ravensburger.tiptoi.model.db.AudioProduct;
import de._3m5.ravensburger.tiptoi.model.db.Category;
import de._3m5.ravensburger.tiptoi.model.db.GameFile;
import de._3m5.ravensburger.tiptoi.model.db.LocalGameFile;
import de._3m5.ravensburger.tiptoi.model.db.Product;
import de._3m5.ravensburger.tiptoi.model.db.ProductDatabase;
import de._3m5.ravensburger.tiptoi.model.db.Teaser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javafx.event.EventHandler;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.logging.log4j.Logger;

public class ProductDatabaseReader extends SimpleProgressObservable {
	private static final Logger log = new LazyInstanceLogger(ProductDatabaseReader.class);
	
	public ProductDatabaseReader() {
	}
	
	/**
	 * For ISO code "de" the layout is <private app data>/DE/db/tiptoi.xml, with images in
	 * db/images and game files searched in db/apps.
	 */
	public ProductDatabase downloadProductDatabase(Language language, ApplicationConfiguration config) throws ProductDatabaseReaderException {
		CombinedProgressObservable totalProgress = new CombinedProgressObservable();
		// Child progress is forwarded only if a progress handler is set at that moment; redispatch
		// makes this reader the event source.
		totalProgress.setProgressEventHandler(e -> {
			EventHandler<ProgressEvent> progressEventHandler = getProgressEventHandler();
			if (progressEventHandler != null) {
				progressEventHandler.handle(e.redispatch(this));
			}
		});
		
		String dbUrl = config.getProductDatabaseUrl(language);
		
		String privateAppDataPath = OSAbstractionLayer.getInstance().getPrivateAppDataPath();
		File languageDir = new File(privateAppDataPath, language.getIsoCode().toUpperCase());
		File dbDir = new File(languageDir, "db");
		File gameFilesDir = new File(dbDir, "apps");
		File imagesDir = new File(dbDir, "images");
		
		HttpDownloadClient client = new HttpDownloadClient();
		try {
			File dbFile = new File(dbDir, "tiptoi.xml");
			
			ProgressFuture<HttpResponse> dbFileFuture = client.downloadFile(dbUrl, dbFile);
			// The catalogue file and the game file scan get fixed weights of 0.05 and 0.1. Image
			// futures are added later without an explicit weight, once their count is known.
			totalProgress.addChild(dbFileFuture, 0.05d);
			GameFileReader gameFileReader = new GameFileReader();
			totalProgress.addChild(gameFileReader, 0.1d);
			
			try {
				// A failed or interrupted download is only logged. The file check below decides
				// whether to go on, so a readable tiptoi.xml already on disk still lets parsing
				// proceed.
				dbFileFuture.get();
			} catch (InterruptedException | ExecutionException e) {
				log.info("Could not download product DB file", e);
			}
			
			if (!dbFile.exists() || !dbFile.isFile() || !dbFile.canRead()) {
				throw new ProductDatabaseReaderException("Could not find DB file");
			}
			
			ProductDatabase productDatabase;
			FileInputStream fis = null;
			// The stream is closed here because readProductDatabase leaves closing to its caller.
			try {
				fis = new FileInputStream(dbFile);
				productDatabase = readProductDatabase(fis);
			} finally {
				IOUtils.closeQuietly(fis);
			}
			
			// All image downloads are started before the local game file scan so they run during
			// it; they are only awaited further down.
			Collection<ProgressFuture<HttpResponse>> futures = new ArrayList<>();
			Teaser teaser = productDatabase.getTeaser();
			if (teaser != null) {
				futures.addAll(downloadTeaserImages(teaser, imagesDir, client));
			}
			
			List<Category> productCategories = productDatabase.getProductCategories();
			if (productCategories != null) {
				for (Category category : productCategories) {
					// downloadCategoryImage returns null when the category has no image URL, so
					// only real futures are collected.
					ProgressFuture<HttpResponse> future = downloadCategoryImage(category, imagesDir, client);
					if (future != null) {
						futures.add(future);
					}
				}
			}
			List<Category> audioCategories = productDatabase.getAudioCategories();
			if (audioCategories != null) {
				for (Category category : audioCategories) {
					ProgressFuture<HttpResponse> future = downloadCategoryImage(category, imagesDir, client);
					if (future != null) {
						futures.add(future);
					}
				}
			}
			
			List<Product> products = productDatabase.getProducts();
			if (products != null) {
				for (Product product : products) {
					futures.addAll(downloadProductImages(product, imagesDir, client));
				}
			}
			
			List<AudioProduct> audios = productDatabase.getAudios();
			if (audios != null) {
				for (AudioProduct audio : audios) {
					futures.addAll(downloadAudioProductImages(audio, imagesDir, client));
				}
			}
			
			for (ProgressFuture<HttpResponse> progressFuture : futures) {
				totalProgress.addChild(progressFuture);
			}
			
			// A product gets the local game file whose unique key equals its online file's key. If
			// several local files match, the last one in the list wins, and each matched local
			// file takes over the online URL.
			List<LocalGameFile> foundGameFiles = gameFileReader.findGameFiles(gameFilesDir, true);
			if (products != null) {
				for (Product product : products) {
					GameFile onlineGameFile = product.getOnlineGameFile();
					GameFile.GameFileUniqueKey onlineKey = onlineGameFile.getUniqueKey();
					for (LocalGameFile localGameFile : foundGameFiles) {
						GameFile.GameFileUniqueKey localKey = localGameFile.getUniqueKey();
						if (onlineKey.equals(localKey)) {
							product.setLocalGameFile(localGameFile);
							// Take over the online URL
							localGameFile.setUrl(onlineGameFile.getUrl());
						}
					}
				}
			}
			
			// Waiting here turns a failed image download into an ExecutionException, which the
			// generic catch wraps; the completion event fires only after every image has finished.
			for (ProgressFuture<HttpResponse> progressFuture : futures) {
				progressFuture.get();
			}
			
			if (log.isDebugEnabled()) {
				log.debug("Initial product database download complete");
				log.debug("Settings: {}", productDatabase.getSettings());
				log.debug("Firmware files:");
				log.debug("\tRev1: {}", productDatabase.getFirmwares().getFirmwareRev1());
				log.debug("\tRev2: {}", productDatabase.getFirmwares().getFirmwareRev2());
				log.debug("\tRev3: {}", productDatabase.getFirmwares().getFirmwareRev3());
				log.debug("Software version: {}", productDatabase.getSoftware());
				log.debug("Teaser: {}", productDatabase.getTeaser());
				if (productDatabase.getProductCategories() != null) {
					log.debug("Product categories:");
					for (Category category : productDatabase.getProductCategories()) {
						log.debug("\t{}", category);
					}
				}
				if (productDatabase.getProducts() != null) {
					log.debug("Products:");
					for (Product product : productDatabase.getProducts()) {
						log.debug("\t{}", product);
					}
				}
				if (productDatabase.getAudioCategories() != null) {
					log.debug("Audio categories:");
					for (Category category : productDatabase.getAudioCategories()) {
						log.debug("\t{}", category);
					}
				}
				if (productDatabase.getAudios() != null) {
					log.debug("Audios:");
					for (AudioProduct audio : productDatabase.getAudios()) {
						log.debug("\t{}", audio);
					}
				}
			}
			
			EventHandler<ProgressEvent> completeEventHandler = getCompleteEventHandler();
			if (completeEventHandler != null) {
				completeEventHandler.handle(new ProgressEvent(this, ProgressEvent.COMPLETE, 1d));
			}
			return productDatabase;
		} catch (ProductDatabaseReaderException e) {
			throw e;
		} catch (Exception e) {
			log.warn("Could not download product database resource", e);
			throw new ProductDatabaseReaderException("Could not download product database resource", e);
		} finally {
			// The client is closed on every path, success or failure.
			IOUtils.closeQuietly(client);
		}
	}

	/**
	 * Returns an empty list or one future; the teaser's local path is set before its download
	 * finishes.
	 */
	private List<ProgressFuture<HttpResponse>> downloadTeaserImages(Teaser teaser, File targetDir, HttpDownloadClient client) 
			throws ProductDatabaseReaderException {
		List<ProgressFuture<HttpResponse>> ret = new ArrayList<>();
		String imageUrl = teaser.getImageUrl();
		if (StringUtils.isNotEmpty(imageUrl)) {
			File largeImageFile = getTargetImageFile(imageUrl, targetDir);
			ret.add(client.downloadFile(imageUrl, largeImageFile));
			teaser.setImageLocalPath(largeImageFile.getAbsolutePath());
		}
		return ret;
	}

	/**
	 * Returns null instead of a future when the category has no image URL.
	 */
	private ProgressFuture<HttpResponse> downloadCategoryImage(Category category, File targetDir, HttpDownloadClient client) 
			throws ProductDatabaseReaderException {
		String imageUrl = category.getImageUrl();
		if (StringUtils.isNotEmpty(imageUrl)) {
			File imageFile = getTargetImageFile(imageUrl, targetDir);
			ProgressFuture<HttpResponse> future = client.downloadFile(imageUrl, imageFile);
			category.setImageLocalPath(imageFile.getAbsolutePath());
			return future;
		}
		return null;
	}
	
	/**
	 * Up to two downloads, the main image and the pawns image, each only if its URL is non-empty.
	 */
	private List<ProgressFuture<HttpResponse>> downloadProductImages(Product product, File targetDir, HttpDownloadClient client) 
			throws ProductDatabaseReaderException {
		List<ProgressFuture<HttpResponse>> ret = new ArrayList<>();
		String imageUrl = product.getImageUrl();
		if (StringUtils.isNotEmpty(imageUrl)) {
			File imageFile = getTargetImageFile(imageUrl, targetDir);
			ret.add(client.downloadFile(imageUrl, imageFile));
			product.setImageLocalPath(imageFile.getAbsolutePath());
		}
		String pawnsImageUrl = product.getPawnsImageUrl();
		if (StringUtils.isNotEmpty(pawnsImageUrl)) {
			File pawnsImageFile = getTargetImageFile(pawnsImageUrl, targetDir);
			ret.add(client.downloadFile(pawnsImageUrl, pawnsImageFile));
			product.setPawnsImageLocalPath(pawnsImageFile.getAbsolutePath());
		}
		return ret;
	}
	
	private List<ProgressFuture<HttpResponse>> downloadAudioProductImages(AudioProduct product, File targetDir, HttpDownloadClient client) 
			throws ProductDatabaseReaderException {
		List<ProgressFuture<HttpResponse>> ret = new ArrayList<>();
		String imageUrl = product.getImageUrl();
		if (StringUtils.isNotEmpty(imageUrl)) {
			File imageFile = getTargetImageFile(imageUrl, targetDir);
			ret.add(client.downloadFile(imageUrl, imageFile));
			product.setImageLocalPath(imageFile.getAbsolutePath());
		}
		return ret;
	}
	
	private File getTargetImageFile(String imageUrl, File targetDir) throws ProductDatabaseReaderException {
		URL url;
		try {
			url = new URL(imageUrl);
		} catch (MalformedURLException e) {
			log.error("Could not parse URL for image file", e);
			throw new ProductDatabaseReaderException("Could not parse URL for image file", e);
		}
		return new File(targetDir, FilenameUtils.getName(url.getFile()));
	}

	/**
	 * External entity resolution and DTD processing are turned off on the StAX factory before
	 * parsing. The stream is decoded as UTF-8 and is not closed here.
	 */
	ProductDatabase readProductDatabase(InputStream dbStream) throws ProductDatabaseReaderException {
		try {
			// load productdata from xml
			JAXBContext ctx = JAXBContext.newInstance(ProductDatabase.class);
			Unmarshaller unmarshaller = ctx.createUnmarshaller();
			
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader xsr = xif.createXMLStreamReader(dbStream, "UTF-8");
			return (ProductDatabase) unmarshaller.unmarshal(xsr);
		} catch (JAXBException | XMLStreamException e) {
			log.error("Could not read product database", e);
			throw new ProductDatabaseReaderException("Could not read product database", e);
		}
	}
}
