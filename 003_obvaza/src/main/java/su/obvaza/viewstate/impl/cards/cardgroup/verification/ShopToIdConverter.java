/*
 * Session-scoped Vaadin converter between a ShopInfo object and a string identifier. Toward the
 * model it takes the shop's id. Toward the presentation it calls getShopByCode with the string as
 * the session user, so the string is used as the shop's code. Null skips the call in both
 * directions.
 */
package su.obvaza.viewstate.impl.cards.cardgroup.verification;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.viewstate.impl.SessionService;

@Service
@Scope(proxyMode = ScopedProxyMode.NO, scopeName = "session")
public class ShopToIdConverter implements Converter<ShopInfo, String>
{
    @Autowired
    private IShopsControllerApi shopControllerApi;


    @Override
    public Result<String> convertToModel(ShopInfo value, ValueContext context)
    {
        return value == null ? Result.ok(null) : Result.ok(value.getId());
    }


    @Override
    public ShopInfo convertToPresentation(String value, ValueContext context)
    {
        if (value == null)
        {
            return null;
        }
        return shopControllerApi.getShopByCode(value, SessionService.getUser());
    }
}
