/*
 * Records and reads per-user change history rows through Hibernate, translating between the
 * UserChangeHistory entity and the com.taldania.dao.api.UserChangeHistory value type. Reads
 * resolve a UserKey to a numeric user id through the Users DAO from DAOFactory before querying.
 * add fills a missing change date with the current time shifted to GMT. A device id of 0 in the
 * value type corresponds to a null device id on the entity, and the two private converters keep
 * that mapping symmetric.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.UserChangeHistoryDAO;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.dao.hibernate.domain.UserChangeHistory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class UserChangeHistoryHibernate extends GenericDaoHibernate <UserChangeHistory, Integer> implements UserChangeHistoryDAO{
	
	public UserChangeHistoryHibernate() {
		super(UserChangeHistory.class);
	}
	
	public List get(UserKey uk) throws Exception{
		
		// The factory's "Users" DAO is cast to UsersHibernate to reach getUserIdByKey, which gives
		// null for a null key or an unknown user.
		UsersHibernate usersHibernate = (UsersHibernate) DAOFactory.getDAO("Users");
		
		Integer userId = usersHibernate.getUserIdByKey(uk);
		DetachedCriteria crit = DetachedCriteria.forClass(UserChangeHistory.class);
		crit.add(Restrictions.eq("userId", userId));
		// Every matching row is loaded and converted, so an empty result gives an empty list.
		List<UserChangeHistory> uchList = (List<UserChangeHistory>) this.getHibernateTemplate().findByCriteria(crit);
		List<com.taldania.dao.api.UserChangeHistory> uchValues= new ArrayList();
		for(UserChangeHistory uch : uchList){
			uchValues.add(getUserChangeHistoryValue(uch));
		}
		return uchValues;
	}	
	
	public void add(com.taldania.dao.api.UserChangeHistory uchv) throws Exception{
		
		UserChangeHistory uch=getUserChangeHistory(uchv);	
		// Only a value without a change date gets one stamped here; a supplied date is stored as
		// given.
		if(uch.getChangeDate() == null){			
			uch.setChangeDate(convertToGMTTime(new Date()));
		}		
		insert(uch);
	}
	
	private Date convertToGMTTime(Date date) {
		
		//convert TimeStamp to GMT time
       
        TimeZone tz =  TimeZone.getDefault();
        // Subtracting the default zone's offset at that instant, daylight saving included, shifts
        // the time so that local formatting shows GMT wall-clock values. For example, at an offset
        // of +2 hours, 7,200,000 ms are removed.
        Date newDate = new Date(date.getTime() - (tz.getOffset(date.getTime())));
       
        return newDate;	
	}

	
	private UserChangeHistory getUserChangeHistory(com.taldania.dao.api.UserChangeHistory uchValue){		
		
		UserChangeHistory uch = new UserChangeHistory();
		
		if(uchValue.getChangeDate() !=null){
			uch.setChangeDate(uchValue.getChangeDate());
		}
		else{
			uch.setChangeDate(null);
		}
		uch.setChangedData(uchValue.getChangeDescription());
		uch.setChangeType(uchValue.getChangeType());
		// Device id 0 is stored as null, and getUserChangeHistoryValue maps null back to 0.
		uch.setDeviceid(uchValue.getDeviceId()==0?null:Integer.valueOf(uchValue.getDeviceId()));
		uch.setUhid(uchValue.getUhId());
		uch.setUserId(uchValue.getUserId());
		return uch;
	}
	
	private com.taldania.dao.api.UserChangeHistory getUserChangeHistoryValue(UserChangeHistory uch){
		
		com.taldania.dao.api.UserChangeHistory uchv = new com.taldania.dao.api.UserChangeHistory();
		
		uchv.setChangeDate(uch.getChangeDate());
		uchv.setChangeDescription(uch.getChangedData());
		uchv.setChangeType(uch.getChangeType());
		uchv.setDeviceId(uch.getDeviceid()==null?0:uch.getDeviceid().intValue());
		uchv.setuhId(uch.getUhid());
		uchv.setUserId(uch.getUserId());
		return uchv;
	}

	
	public void deleteByUserId(int userId) {
		
		// A bulk HQL delete runs directly in the database without loading the entities. It removes
		// every history row for that user id.
		String hql = "delete from UserChangeHistory where userId= :userId";
		currentSession().createQuery(hql).setInteger("userId", userId).executeUpdate();	
		
	}

		
}
