package su.obvaza.loyalty.utils;

import java.util.ArrayList;
import java.util.List;

import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.LoyaltyUserRole;
import su.obvaza.loyalty.api.models.delivery.DeliveryState;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;

/**
 * Поиск разрешенных статусов по текущему статусу и пользователю
 */
public abstract class LoyaltyStateChangeResolver {

    public LoyaltyStateChangeResolver() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Метод предназначен для проверки доступности кнопки статуса по его коду во всех ролях пользователя.
     *
     * @param state текущий статус.
     * @param user  пользователь.
     * @return разрешенные статусы.
     */
    public static List<CampaignState> canChangeState(CampaignState state, LoyaltyUser user) {
        List<CampaignState> st = new ArrayList<>();
        for (LoyaltyUserRole role1 : user.getRoles()) {
            if (role1.getState().get(state) != null) {
                for (CampaignState state1 : role1.getState().get(state)) {
                    if (!st.contains(state1)) {
                        st.add(state1);
                    }
                }
            }
        }
        return st;
    }

    /**
     * Метод предназначен для проверки доступности кнопки "создать" по всем ролям пользователя.
     *
     * @param user пользователь.
     * @return разрешается ли создавать кампании.
     */
    public static boolean canCreate(LoyaltyUser user) {
        for (LoyaltyUserRole role1 : user.getRoles()) {
            if (role1.isCanCreate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Метод предназначен для проверки доступности кнопки "удалить" по текущему статусу и по всем ролям пользователя.
     *
     * @param state состояние.
     * @param user  пользователь.
     * @return разрешается ли удалять кампании.
     */
    public static boolean canRemove(CampaignState state, LoyaltyUser user) {
        for (LoyaltyUserRole role1 : user.getRoles()) {
            if (role1.getCanRemoveStates().contains(state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Метод предназначен для проверки доступности кнопки "редактировать" по текущему статусу и по всем ролям пользователя.
     *
     * @param state состояние.
     * @param user  пользователь.
     * @return разрешается ли редактировать кампании.
     */
    public static boolean canEdit(CampaignState state, LoyaltyUser user) {
        for (LoyaltyUserRole role1 : user.getRoles()) {
            if (role1.getCanEditStates().contains(state)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Метод предназначен для проверки доступности кнопки статуса по его коду во всех ролях пользователя.
     *
     * @param delivery          текущая рассылка.
     * @param user              пользователь.
     * @param draftActiveDelivery рассылки в статусе черновика активной рассылки.
     * @return разрешенные статусы.
     */
    public static List<DeliveryState> canChangeDeliveryState(VODelivery delivery, List<VODelivery> draftActiveDelivery, LoyaltyUser user) {
        List<DeliveryState> st = new ArrayList<>();
        for (LoyaltyUserRole role : user.getRoles()) {
            if (role.getStateDelivery().get(delivery.getDeliveryState()) != null) {
                for (DeliveryState state : role.getStateDelivery().get(delivery.getDeliveryState())) {
                    if (state == DeliveryState.DRAFT_ACTIVE && delivery.getDeliveryState() == DeliveryState.ACTIVE) {
                        if (draftActiveDelivery.isEmpty() && !st.contains(state)) {
                            st.add(state);
                        }
                    } else if (!st.contains(state)) {
                        st.add(state);
                    }
                }
            }
        }
        return st;
    }

    /**
     * Метод предназначен для проверки доступности кнопки "удалить" по текущему статусу и по всем ролям пользователя.
     *
     * @param state статус рассылки.
     * @param user  пользователь.
     * @return разрешается ли удалять рассылку.
     */
    public static boolean canDeliveryRemove(DeliveryState state, LoyaltyUser user) {
        for (LoyaltyUserRole role1 : user.getRoles()) {
            if (role1.getCanRemoveDeliveryStates().contains(state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Метод предназначен для проверки доступности кнопки "редактировать" по текущему статусу и по всем ролям пользователя.
     *
     * @param state статус рассылки.
     * @param user  пользователь.
     * @return разрешается ли редактировать рассылки.
     */
    public static boolean canDeliveryEdit(DeliveryState state, LoyaltyUser user) {
        for (LoyaltyUserRole role1 : user.getRoles()) {
            if (role1.getCanEditDeliveryStates().contains(state)) {
                return true;
            }
        }
        return false;
    }
}
