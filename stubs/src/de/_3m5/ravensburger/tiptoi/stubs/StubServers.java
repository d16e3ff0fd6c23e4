// Stand-in for the three servers the program talks to (catalog, shop, CRM): starts them on their fixed local ports
// for stubs/start and prints the settings that point the program at them. Argument: the stubs folder (default: stubs).
package de._3m5.ravensburger.tiptoi.stubs;

import java.nio.file.Path;
import java.nio.file.Paths;

public class StubServers {

	public static void main(String[] args) throws Exception {
		Path stubs = Paths.get(args.length > 0 ? args[0] : "stubs");
		CatalogServer catalog = CatalogServer.start(8181, stubs.resolve("catalog"));
		ShopServer shop = ShopServer.start(8182);
		CrmGateway crm = CrmGateway.start(8183, stubs.resolve("crm").resolve("users.txt"));
		System.out.println("-Dtiptoi.catalog.url=" + catalog.getUrl() + " -Dtiptoi.shop.url=" + shop.getUrl()
				+ " -Dtiptoi.crm.url=" + crm.getUrl());
		Thread.currentThread().join();
	}
}
