/*
 * Turns an error returned by the rest service into the matching TiptoiServiceException.
 * errorToException uses reflection to find a method of this class whose name starts with "map" and
 * whose single parameter type equals the error's runtime class, then invokes it. If none matches,
 * it falls back to mapGenericError, which keeps only the message. A new mapping needs only a new
 * map method taking that exact error type.
 */
package de.landalin.ravensburger.tiptoiservice.client.util;

import de.landalin.ravensburger.tiptoiservice.core.transfer.AuthenticationErrorType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.DifferentTiptoiPenOwnerErrorType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.DuplicatePenErrorType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.ErrorType;
import de.landalin.ravensburger.tiptoiservice.core.transfer.NotFoundErrorType;
import de.landalin.ravensburger.tiptoiservice.exceptions.AuthenticationException;
import de.landalin.ravensburger.tiptoiservice.exceptions.DifferentTiptoiPenOwnerException;
import de.landalin.ravensburger.tiptoiservice.exceptions.DuplicatePenException;
import de.landalin.ravensburger.tiptoiservice.exceptions.NotFoundException;
import de.landalin.ravensburger.tiptoiservice.exceptions.TiptoiServiceException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

@Service
public class ExceptionMapper {
	
	/**
	 * Returns null when the reflective call fails, because those failures are logged rather than
	 * thrown, so callers must check the result before throwing it.
	 */
	public TiptoiServiceException errorToException(ErrorType error) {
		TiptoiServiceException exception = null;
		Method mappingMethod = findMappingMethod(error);
		
		try {
			// An exception thrown inside a map method arrives wrapped in InvocationTargetException
			// and is only logged here.
			exception = (TiptoiServiceException) mappingMethod.invoke(this, error);
		} catch (IllegalArgumentException e) {
			LogFactory.getLog(getClass()).error(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			LogFactory.getLog(getClass()).error(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			LogFactory.getLog(getClass()).error(e.getMessage(), e);
		}
		
		return exception;
	}
	
	private Method findMappingMethod(ErrorType error) {
		List<Method> methods = new ArrayList<Method>();
		
		// getDeclaredMethods includes private methods, which is why the private map methods are
		// found; inherited methods are not included.
		for (Method method : getClass().getDeclaredMethods()) {
			if (method.getName().startsWith("map")) {
				methods.add(method);
			}
		}
		
		Method result = null;
		Class<?> errorClass = error.getClass();
		
		for (Method method : methods) {
			Class<?>[] parameterTypes = method.getParameterTypes();
			// Matching uses exact class equality, so an error whose class is a subclass of a
			// mapped type falls through to the generic mapping.
			if (parameterTypes.length != 1 || !parameterTypes[0].equals(errorClass)) {
				continue;
			}
			
			// If several methods matched, the last one seen would win, and getDeclaredMethods
			// returns methods in no guaranteed order.
			result = method;
		}

		if (result == null) {
			// No matching method found, use generic error instead.
			try {
				result = getClass().getDeclaredMethod("mapGenericError", ErrorType.class);
			} catch (SecurityException ex) {
				LogFactory.getLog(getClass()).error(ex.getMessage(), ex);
			} catch (NoSuchMethodException ex) {
				LogFactory.getLog(getClass()).error(ex.getMessage(), ex);
			}
		}
		
		return result;
	}
	
	private TiptoiServiceException mapGenericError(ErrorType errorType) {
		return new TiptoiServiceException(errorType.getMessage());
	}
	
	private DuplicatePenException mapDuplicatePenErrorType(DuplicatePenErrorType errorType) {
		// Uses the first serial number in the list, or null when the list is null or empty.
		String serialNumber = errorType.getSerialNumber() == null || errorType.getSerialNumber().isEmpty() ? null : errorType.getSerialNumber().get(0);
		return new DuplicatePenException(serialNumber, errorType.getMessage());
	}
	
	private NotFoundException mapNotFoundErrorType(NotFoundErrorType errorType) {
		return new NotFoundException(errorType.getObjectType(), errorType.getId(), errorType.getMessage());
	}
	
	private DifferentTiptoiPenOwnerException mapDifferentTiptoiPenOwnerErrorType(DifferentTiptoiPenOwnerErrorType errorType) {
		return new DifferentTiptoiPenOwnerException(errorType.getSerialNumber(), errorType.getCrmUserId(), errorType.getMessage());
	}

	private AuthenticationException mapAuthenticationErrorType(AuthenticationErrorType errorType) {
		return new AuthenticationException(errorType.getMessage());
	}
}
