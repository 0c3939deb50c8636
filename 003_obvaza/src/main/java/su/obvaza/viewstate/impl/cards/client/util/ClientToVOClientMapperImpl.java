/*
 * Builds a new VOClient from a Client by calling each setter with the matching getter's value,
 * with the renamed properties first. Only the children count is converted. Every other value is
 * handed over as returned.
 */
package su.obvaza.viewstate.impl.cards.client.util;

import java.math.BigInteger;

import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.viewstate.impl.cards.vo.VOClient;

public class ClientToVOClientMapperImpl implements ClientToVOClientMapper {

    @Override
    public VOClient sourceToDestination(Client source) {
        // A null Client yields null rather than an empty VOClient, so callers must check the
        // result.
        if ( source == null ) {
            return null;
        }

        VOClient vOClient = new VOClient();

        vOClient.setCodeWord( source.getCodeword() );
        vOClient.setPhoneNumber( source.getPhonenumber() );
        vOClient.setIdClient( source.getIdclient() );
        vOClient.setSpecialDate1( source.getSpecialdate1() );
        vOClient.setSpecialDate2( source.getSpecialdate2() );
        vOClient.setSpecialDate3( source.getSpecialdate3() );
        vOClient.setSpecialDate1Name( source.getSpecialdate1name() );
        vOClient.setSpecialDate2Name( source.getSpecialdate2name() );
        vOClient.setSpecialDate3Name( source.getSpecialdate3name() );
        vOClient.setUserId( source.getUserid() );
        vOClient.setZipCode( source.getZipcode() );
        vOClient.setWebPage( source.getWebpage() );
        // The guard keeps intValue() from throwing on a missing count. A null count leaves
        // childrenCount at whatever VOClient starts with. A count of 3 becomes BigInteger 3
        // through an int.
        if ( source.getChildrencount() != null ) {
            vOClient.setChildrenCount( BigInteger.valueOf( source.getChildrencount().intValue() ) );
        }
        vOClient.setExtendedOptions( source.getExtendedoptions() );
        // From here on, each getter and setter pair shares the property name, so these need no
        // entry in the interface.
        vOClient.setName( source.getName() );
        vOClient.setLastname( source.getLastname() );
        vOClient.setPatronymic( source.getPatronymic() );
        vOClient.setText( source.getText() );
        vOClient.setSex( source.getSex() );
        vOClient.setBirthday( source.getBirthday() );
        vOClient.setAddress( source.getAddress() );
        vOClient.setEmail( source.getEmail() );
        vOClient.setInn( source.getInn() );
        vOClient.setDocument( source.getDocument() );
        vOClient.setOkpo( source.getOkpo() );
        vOClient.setOkpd( source.getOkpd() );
        vOClient.setOccupation( source.getOccupation() );
        vOClient.setOrganizationCode( source.getOrganizationCode() );
        vOClient.setSubscriptionadj( source.getSubscriptionadj() );
        vOClient.setOptions( source.getOptions() );
        vOClient.setCommunications( source.getCommunications() );

        return vOClient;
    }
}
