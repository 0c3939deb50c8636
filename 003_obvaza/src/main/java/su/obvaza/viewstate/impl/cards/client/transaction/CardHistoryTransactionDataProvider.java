/*
 * Holds the session's query settings for a card's bonus history, a date range and a row limit.
 * fetch turns them into a request for extended assets and converts the result into
 * BonusTransaction rows.
 */
package su.obvaza.viewstate.impl.cards.client.transaction;

import java.time.LocalDate;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CardHistoryTransactionDataProvider {
	/**
	 * The default of 50 matches the initial text of the limit field in the history view; nothing
	 * in this class checks the range.
	 */
	private int limit = 50;
	private LocalDate fromDate;
	private LocalDate toDate;
	@Autowired
	private IBonusDataApi bonusDataApi;
	@Autowired
	private BonusTransactionConverter converter;

	/**
	 * Both dates stay null until this is first called, and fetch passes them on as they are.
	 */
	public void setFilterDate(DateFilterEntity dateFilterEntity) {
		fromDate = dateFilterEntity.getFromDate();
		toDate = dateFilterEntity.getToDate();
	}
	
	public List<BonusTransaction> fetch(@NotNull String cardNumber) throws ServiceLoyaltyException {
		// Always passes 0 and the current limit, so raising the limit is the only way to get more
		// rows. A service error propagates to the caller.
		List<AssetExtended> assets = bonusDataApi.getExtendedAssetsByDates(cardNumber, fromDate, toDate, 0, limit);
		return converter.convert(assets);
	}
	
	/**
	 * Количество транзаций для показа
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	public int getLimit() {
		return limit;
	}	
}
