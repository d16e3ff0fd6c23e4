/*
 * Wraps three remote shop service clients (audio content licenses, pens and pen file instances)
 * behind methods that each hand the blocking remote call to a shared thread pool and return a
 * Future at once. The constructor may first set a process-wide proxy on the service layer, then
 * resolves one endpoint and builds all three clients from it. Callers get results through
 * Future.get, where an exception thrown by the remote call arrives wrapped in an
 * ExecutionException. The pen ownership methods turn a missing pen or owner into Integer.MIN_VALUE
 * and retry a duplicate create as an update.
 */
package de._3m5.ravensburger.tiptoi.io;

import de._3m5.ravensburger.tiptoi.model.TipToiKeyFile;
import de._3m5.ravensburger.tiptoi.model.TiptoiDevice;
import de.landalin.ravensburger.tiptoiservice.client.service.TiptoiAudioContentLicenseClientService;
import de.landalin.ravensburger.tiptoiservice.client.service.TiptoiPenClientService;
import de.landalin.ravensburger.tiptoiservice.client.service.TiptoiPenFileInstanceClientService;
import de.landalin.ravensburger.tiptoiservice.client.service.TiptoiProxyService;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiAudioContentLicenseType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenFileInstanceType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.TiptoiPenType;
import de.landalin.ravensburger.tiptoiservice.exceptions.DuplicatePenException;
import de.landalin.ravensburger.tiptoiservice.exceptions.NotFoundException;
import de.landalin.ravensburger.tiptoiservice.exceptions.TiptoiServiceException;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class TiptoiShopAPIClient {
    /**
     * The cached pool starts threads on demand and reuses idle ones; daemon threads let the JVM
     * exit while requests are still pending.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }
    });

    private final TiptoiAudioContentLicenseClientService audioService;
    private final TiptoiPenClientService penService;
    private final TiptoiPenFileInstanceClientService penFileService;

    public TiptoiShopAPIClient(boolean useIntServer) {
        this(useIntServer, null);
    }

    public TiptoiShopAPIClient(boolean useIntServer, Proxy proxy) {
        // Only a proxy whose address is an InetSocketAddress yields a host and port; any other
        // proxy is ignored. setProxyConfig is a static call, so its setting is not limited to this
        // instance.
        if (proxy != null && proxy.address() instanceof InetSocketAddress) {
            InetSocketAddress address = (InetSocketAddress) proxy.address();
            TiptoiProxyService.setProxyConfig(address.getHostString(), address.getPort());
        }
        String shopEndpoint = getEndpointURL(useIntServer);
        this.audioService = new TiptoiAudioContentLicenseClientService(shopEndpoint);
        this.penService = new TiptoiPenClientService(shopEndpoint);
        this.penFileService = new TiptoiPenFileInstanceClientService(shopEndpoint);
    }

    public static String getEndpointURL(boolean useIntServer) {
        // The system property tiptoi.shop.url, when set, overrides both choices; otherwise
        // useIntServer picks the test or the live endpoint.
        return System.getProperty("tiptoi.shop.url", useIntServer ? "https://test-api.example/" : "https://api.example/");
    }

    public Future<TiptoiAudioContentLicenseType> updateAudioContentLicense(long licenseId, int contentId, long crmUserId, String penSerialNumber) {
        return threadPool.submit(() -> audioService.updateAudioContentLicense(licenseId, contentId, crmUserId, penSerialNumber));
    }

    public Future<List<TiptoiAudioContentLicenseType>> getAudioContentLicenses(long userId) {
        // getElemts unwraps the list from the service's response wrapper.
        return threadPool.submit(() -> audioService.getAudioContentLicensesOfUser(userId).getElemts());
    }

    public Future<List<TiptoiPenFileInstanceType>> getTiptoiPenFileInstances(String penSerialNumber) {
        return threadPool.submit(() -> penFileService.getTiptoiPenFileInstances(penSerialNumber).getElemts());
    }

    public Future<TiptoiPenFileInstanceType> createPenFileInstance(String fileName, String penSerialNumber) {
        return threadPool.submit(() -> penFileService.createPenFileInstance(fileName, penSerialNumber));
    }

    public Future<Boolean> deletePenFileInstance(long fileId) {
        return threadPool.submit(() -> {
                // The service call returns nothing, so true only marks completion; a failed delete
                // shows up as an exception from Future.get, never as false.
                penFileService.deletePenFileInstance(fileId);
                return true;
            });
    }

    public Future<TipToiKeyFile> getPenKeyFile(TiptoiDevice tiptoiDevice) {
        return threadPool.submit(() -> {
            String penSerialNumber = tiptoiDevice.getSerialNumber();
            // The key file arrives as raw bytes and is wrapped in the model type on the pool
            // thread.
            byte[] wsResult = penService.getTiptoiPenKeyFile(penSerialNumber);
            return new TipToiKeyFile(wsResult);
        });
    }

    public Future<Integer> getPenOwnerId(TiptoiDevice tiptoiDevice) {
        return threadPool.submit(() -> {
            String penSerialNumber = tiptoiDevice.getSerialNumber();
            TiptoiPenType tiptoiPen;
            try {
                tiptoiPen = penService.getTiptoiPen(penSerialNumber);
            } catch (NotFoundException e) {
                return Integer.MIN_VALUE;
            }
            Long crmUserId = tiptoiPen.getCrmUserId();
            if (crmUserId != null) {
                return crmUserId.intValue();
            }
            return Integer.MIN_VALUE;
        });
    }

    public Future<Boolean> assignPenToOwner(TiptoiDevice tiptoiDevice, Integer userId) {
        return threadPool.submit(() -> {
            String penSerialNumber = tiptoiDevice.getSerialNumber();
            TiptoiPenType tiptoiPen;
            try {
                // Creating comes first; DuplicatePenException means the pen is already registered,
                // so the same serial and owner are sent as an update. userId must not be null,
                // since longValue is called on it.
                tiptoiPen = penService.createTiptoiPen(penSerialNumber, null, userId.longValue());
            } catch (DuplicatePenException e) {
                tiptoiPen = penService.updateTiptoiPen(penSerialNumber, null, userId.longValue());
            }
            // True only when the service returned a pen object.
            return tiptoiPen != null;
        });
    }

    public Future<Boolean> resetPenOwner(TiptoiDevice tiptoiDevice) {
        return threadPool.submit(() -> {
            TiptoiPenType tiptoiPen = null;
            try {
                // An empty string and a null owner clear the assignment. Only
                // TiptoiServiceException is caught, printed and turned into false; other
                // exceptions still reach the Future.
                tiptoiPen = penService.updateTiptoiPen(tiptoiDevice.getSerialNumber(), "", null);
            } catch (TiptoiServiceException e) {
                e.printStackTrace();
            }
            return tiptoiPen != null;
        });
    }
}
