/*
 * Tests the SettingManager filters that decide which feed coupons are kept: price bands, areas,
 * category types, sites and keywords. Each is tried with the default settings and again after a
 * setter narrows it. The last test runs a full check with keywords to see the filters applied to
 * the stub feed.
 */
package com.prinevia.toy.CouponChecker;

import static org.junit.Assert.*;

import org.junit.Test;

public class MatchRulesTest extends AppTestBase {

	@Test
	public void priceBandOfIndexThreeSpansTenToSevenThousand() {
		// The band value sits in column 1. Band 3 covers 8000 but not 6000, and band 4 the
		// reverse.
		String[][] bands = SettingManager.getPriceItems(app);
		SettingManager.setPrices(app, new String[] {bands[3][1]});
		assertTrue(SettingManager.isMatchPrice(app, "8000"));
		assertFalse(SettingManager.isMatchPrice(app, "6000"));
		SettingManager.setPrices(app, new String[] {bands[4][1]});
		assertFalse(SettingManager.isMatchPrice(app, "8000"));
		assertTrue(SettingManager.isMatchPrice(app, "6000"));
	}

	@Test
	public void priceBandsAreInclusiveAndAllBandsMatchAnything() {
		// With the default prices, any amount matches, even one this large.
		assertTrue(SettingManager.isMatchPrice(app, "999999999"));
		// Two bands: 20000 matches from 20000 up and 0 covers 1000. 19999 lies in neither band.
		SettingManager.setPrices(app, new String[] {"20000", "0"});
		assertTrue(SettingManager.isMatchPrice(app, "20000"));
		assertTrue(SettingManager.isMatchPrice(app, "1000"));
		assertFalse(SettingManager.isMatchPrice(app, "19999"));
		// A null price never matches.
		assertFalse(SettingManager.isMatchPrice(app, null));
	}

	@Test
	public void areaMatchesByNameButKyotoNotInTokyoto() {
		// Tokyo is the default area.
		assertTrue(SettingManager.isMatchArea(app, "東京都港区"));
		assertFalse(SettingManager.isMatchArea(app, "大阪府"));
		assertFalse(SettingManager.isMatchArea(app, null));
		boolean[] flags = new boolean[49];
		flags[25] = true; // 京都
		SettingManager.setAreaFlags(app, flags);
		assertTrue(SettingManager.isMatchArea(app, "京都府京都市"));
		// 東京都 itself contains the characters 京都, yet the expected result is no match.
		assertFalse(SettingManager.isMatchArea(app, "東京都京都通り"));
		assertFalse(SettingManager.isMatchArea(app, ""));
		flags[48] = true; // 全国
		SettingManager.setAreaFlags(app, flags);
		// With 全国 set, even an empty or unknown area matches.
		assertTrue(SettingManager.isMatchArea(app, ""));
		assertTrue(SettingManager.isMatchArea(app, "不明"));
	}

	@Test
	public void categoryMatchesCheckedTypesAndMailOrderAsOther() {
		assertTrue(SettingManager.isMatchCategoryType(app, "グルメ"));
		// By default an empty category matches, while 旅行 and 通販 do not.
		assertTrue(SettingManager.isMatchCategoryType(app, ""));
		assertFalse(SettingManager.isMatchCategoryType(app, "旅行"));
		assertFalse(SettingManager.isMatchCategoryType(app, "通販"));
		// Only the sixth flag is set. 通販 then matches and グルメ no longer does.
		SettingManager.setCategoryTypeFlags(app, new boolean[] {false, false, false, false, false, true});
		assertTrue(SettingManager.isMatchCategoryType(app, "通販"));
		assertFalse(SettingManager.isMatchCategoryType(app, "グルメ"));
	}

	@Test
	public void siteMatchesCheckedNamesAndOtherMeansUnknownSites() {
		// Spaces around a site name still match.
		assertTrue(SettingManager.isMatchSite(app, " くまポン "));
		assertFalse(SettingManager.isMatchSite(app, "GROUPON"));
		assertFalse(SettingManager.isMatchSite(app, "NewSite"));
		// Only the last site flag is set. An unknown site name then matches, while a listed but
		// unchecked one does not.
		boolean[] other = new boolean[SettingManager.getSiteItems(app).length];
		other[other.length - 1] = true;
		SettingManager.setSiteFlags(app, other);
		assertTrue(SettingManager.isMatchSite(app, "NewSite"));
		assertFalse(SettingManager.isMatchSite(app, "GROUPON"));
	}

	@Test
	public void keywordsMatchAnySubstringOnceSet() {
		// With no keywords set, any text matches.
		assertTrue(SettingManager.isMatchKeyword(app, "何でも"));
		// The Japanese comma 、 separates keywords here.
		SettingManager.setKeywords(app, "ランチ、焼肉");
		assertTrue(SettingManager.isMatchKeyword(app, "焼肉食べ放題"));
		assertFalse(SettingManager.isMatchKeyword(app, "寿司"));
		assertFalse(SettingManager.isMatchKeyword(app, null));
	}

	@Test
	public void checkAppliesKeywordToShopAndAddressAndSkipsSoldOut() {
		// An ASCII space separates keywords here.
		SettingManager.setKeywords(app, "丸の内 渋谷区");
		checkNow();
		// 1005 (sold out) is in 渋谷区 too
		assertEquals(java.util.Set.of("1006", "1007"), stored("msg1").keySet());
	}
}
