/*
 * Adapts the Microsoft Graph SDK client to the MSGraphService interface, covering users, user
 * deltas, password change, sign-in sessions and profile photos. Each method fills an SDK request
 * object or a RequestConfigurator from the caller's Struct through ValidatorFiller and a consumer
 * map, then calls the wrapped client on either the signed-in user (me) or a user picked by id. SDK
 * responses are written into a Struct by StructMapper. Runtime failures are logged with a
 * localized RB message and rethrown as GraphServiceException carrying the cause. The listing and
 * delta methods choose between a raw token URL, a single request, and collecting every page
 * through a PageIterator.
 */
package coldfusion.microsoft.graph;

import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.image.Image;
import coldfusion.log.Logger;
import coldfusion.microsoft.graph.mapper.PasswordChangeDetailsConsumer;
import coldfusion.microsoft.graph.mapper.StructMapper;
import coldfusion.microsoft.graph.mapper.UserCollectionRequestConfiguratorConsumer;
import coldfusion.microsoft.graph.mapper.UserConsumer;
import coldfusion.microsoft.graph.mapper.UserRequestConfiguratorConsumer;
import coldfusion.microsoft.graph.mapper.UsersDeltaRequestConfiguratorConsumer;
import coldfusion.osgi.services.MSGraphService;
import coldfusion.runtime.GenerateCFInvoke;
import coldfusion.runtime.GenerateCFNamedInvoke;
import coldfusion.runtime.Struct;
import coldfusion.util.RB;

import com.microsoft.graph.core.tasks.PageIterator;
import com.microsoft.graph.models.User;
import com.microsoft.graph.models.UserCollectionResponse;
import com.microsoft.graph.users.UsersRequestBuilder;
import com.microsoft.graph.users.delta.DeltaGetResponse;
import com.microsoft.graph.users.delta.DeltaRequestBuilder;
import com.microsoft.graph.users.item.changepassword.ChangePasswordPostRequestBody;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

@GenerateCFInvoke
@GenerateCFNamedInvoke
public class GraphServiceClient implements MSGraphService {

	/**
	 * Wrapped SDK client that every operation goes through; it is written with its full name
	 * because this class has the same simple name.
	 */
	private final com.microsoft.graph.serviceclient.GraphServiceClient graphServiceClient;
	private final Logger logger;

	/**
	 * Neither argument is checked here, so a null client shows up only on the first call, as a
	 * wrapped failure inside that method's try block.
	 */
	public GraphServiceClient(com.microsoft.graph.serviceclient.GraphServiceClient serviceClient, Logger logger) {
		this.graphServiceClient = serviceClient;
		this.logger = logger;
	}

	@Override
	public Struct listUsers() {
		try {
			// Returns only the first page the service sends; count=true asks Graph to include the
			// total in the response, and Graph needs the consistencyLevel eventual header before
			// it will count directory objects.
			UserCollectionResponse userCollectionResponse = graphServiceClient.users()
					.get(configurator -> {
						configurator.queryParameters.count = true;
						configurator.headers.add("consistencyLevel", "eventual");
					});
			StructMapper responseMapper = new StructMapper();
			// serialize writes every response property into the mapper, and getObject then gives
			// back the filled Struct; the other methods use the same two steps.
			userCollectionResponse.serialize(responseMapper);
			return responseMapper.getObject();
		} catch (RuntimeException ex) {
			String message = RB.getString(GraphServiceClient.class, "ERROR_LISTING_USERS");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		}
	}

	@Override
	public Struct listUsers(Struct requestConfigurator) {
		try {
			RequestConfigurator requestConfiguration = new RequestConfigurator();
			// Copies the caller's keys into the configurator through the consumer map; a
			// ReflectiveOperationException from these helpers is caught below with its own
			// message.
			ValidatorFiller.INSTANCE.fillObject(requestConfiguration, requestConfigurator, UserCollectionRequestConfiguratorConsumer.INSTANCE.getConsumerMap());
			/*
			In Client SDKs to retrieve records more than maximum page size, the client SDK supports automatic paging.
			For paging support, $skipToken can be used as a fallback for $top. The $skipToken query parameter is sent to indicate to the current response to continue
			processing responses from this point onward.
			 */
			final Integer top = requestConfiguration.getTop();
			// One of three paths sets this: a raw URL when a skip token is present, a single
			// request when no auto-pagination is needed, otherwise pages collected by the
			// iterator.
			UserCollectionResponse userCollectionResponse;
			if (!GraphServiceUtils.isNullOrEmpty(requestConfiguration.getSkipToken())) {
				// With a skip token the request goes to the URL that buildRawUrl builds from the
				// configuration, so no count flag is set, and the other options apply only as far
				// as that URL carries them; only the eventual-consistency header is added.
				userCollectionResponse = graphServiceClient.users()
						.withUrl(GraphServiceUtils.buildRawUrl(requestConfiguration))
						.get(configurator -> configurator.headers.add("consistencyLevel", "eventual"));
			} else if (!GraphServiceUtils.needsAutoPagination(top)) {
				// Reached when needsAutoPagination(top) is false; one request goes out carrying
				// every option that was set.
				userCollectionResponse = graphServiceClient.users().get(getUsersListRequestConfiguration(requestConfiguration));
			} else {
				List<User> users = new ArrayList<>();
				/*
                if the app-specified top equals to -1, then all records are retrieved page by page using the maximum page size.
                since we need to guarantee all the records are fetched, processPageItemCallback callback returns
                value as true so that the iteration doesn't stop until all the pages are processed.
                 */
				if (top == -1) {
					// -1 is a marker for "all records" and is replaced before the request, so the
					// service receives MAX_PAGE_SIZE as $top rather than -1.
					requestConfiguration.setTop(GraphServiceConstants.MAX_PAGE_SIZE);
					final UserCollectionResponse result = graphServiceClient.users()
							.get(getUsersListRequestConfiguration(requestConfiguration));
					// The iterator starts from the first page and follows next links; because this
					// callback always returns true, iteration stops only after the last page. The
					// null check below covers a helper that returns no iterator.
					final PageIterator<?, ?> pageIterator = GraphServiceUtils.getPageIterator(graphServiceClient, obj -> obj,
							result, UserCollectionResponse::createFromDiscriminatorValue, item -> {
								users.add((User) item);
								return true;
							});
					if (Objects.nonNull(pageIterator)) {
						pageIterator.iterate();
					}
					// A new response is built because the first result holds only one page: the
					// count and additional data come from that first page, and value is replaced
					// by every collected user.
					userCollectionResponse = new UserCollectionResponse();
					if (Objects.nonNull(result)) {
						userCollectionResponse.setOdataCount(result.getOdataCount());
						userCollectionResponse.setAdditionalData(result.getAdditionalData());
					}
					userCollectionResponse.setValue(users);
				} else {
					/*
					Otherwise pages of the maximum page size are fetched.
					The processPageItemCallback callback returns a value depending upon whether the specified number of records are fetched or not.
					 */

					requestConfiguration.setTop(GraphServiceConstants.MAX_PAGE_SIZE);
					final UserCollectionResponse result = graphServiceClient.users()
							.get(getUsersListRequestConfiguration(requestConfiguration));
					// Pages are still requested at MAX_PAGE_SIZE; the callback below controls
					// where collection stops.
					final PageIterator<?, ?> pageIterator = GraphServiceUtils.getPageIterator(graphServiceClient, obj -> obj,
							result, UserCollectionResponse::createFromDiscriminatorValue, item -> {
								users.add((User) item);
								// Each item is added before the test. With top 250, items 1 to 249
								// return true and the 250th makes 250 < 250 false, so iteration
								// ends with exactly 250 users if that many exist.
								return users.size() < top;
							});
					if (Objects.nonNull(pageIterator)) {
						pageIterator.iterate();
					}
					userCollectionResponse = new UserCollectionResponse();
					if (Objects.nonNull(result)) {
						userCollectionResponse.setOdataCount(result.getOdataCount());
						userCollectionResponse.setAdditionalData(result.getAdditionalData());
					}
					userCollectionResponse.setValue(users);
				}
			}
			StructMapper responseMapper = new StructMapper();
			userCollectionResponse.serialize(responseMapper);
			return responseMapper.getObject();
		} catch (ReflectiveOperationException ex) {
			final String message = RB.getString(GraphServiceClient.class, "ERROR_RETRIEVING_MULTIPLE_USERS");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		} catch (RuntimeException ex) {
			String message = RB.getString(GraphServiceClient.class, "ERROR_LISTING_USERS");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		}
	}

	@Override
	public Struct getUser() {
		try {
			// Targets the signed-in user's own profile (me) with no query options.
			User user = graphServiceClient.me().get();
			StructMapper responseMapper = new StructMapper();
			user.serialize(responseMapper);
			return responseMapper.getObject();
		} catch (RuntimeException ex) {
			String message = RB.getString(GraphServiceClient.class, "ERROR_RETRIEVING_SIGNED_IN_USER");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		}
	}

	@Override
	public Struct getUser(Object arguments) {
		User user;
		// The argument's runtime type picks the path: a String is a user id, a Map is a
		// configurator for the signed-in user, and anything else, including null, raises
		// IllegalArgumentException.
		if (arguments instanceof String) {
			final String userId = (String) arguments;
			if (GraphServiceUtils.isNullOrEmpty(userId)) {
				// A null or empty id is rejected before any request, and the method name is passed
				// into the message.
				throw new GraphServiceException(RB.getString(GraphServiceClient.class, "NON_NULL_USER_ID", "getUser"));
			} else {
				try {
					user = graphServiceClient.users().byUserId(userId).get();
				} catch (RuntimeException ex) {
					String message = RB.getString(GraphServiceClient.class, "ERROR_RETRIEVING_USER");
					logger.error(message);
					throw new GraphServiceException(message, ex);
				}
			}
		} else if (arguments instanceof Map) {
			Map<?, ?> requestConfigurator = (Map<?, ?>) arguments;
			try {
				RequestConfigurator requestConfiguration = new RequestConfigurator();
				ValidatorFiller.INSTANCE.fillObject(requestConfiguration, requestConfigurator, UserRequestConfiguratorConsumer.INSTANCE.getConsumerMap());
				// Only select is taken from the configurator; every other key that was filled has
				// no effect on this call.
				user = graphServiceClient.me().get(configurator -> configurator.queryParameters.select = requestConfiguration.getSelect());
			} catch (RuntimeException ex) {
				String message = RB.getString(GraphServiceClient.class, "ERROR_RETRIEVING_SIGNED_IN_USER");
				logger.error(message);
				throw new GraphServiceException(message, ex);
			}
		} else {
			throw new IllegalArgumentException(RB.getString(GraphServiceClient.class, "ERROR_RETRIEVING_USER"));
		}
		// Serialization runs outside every try block, so a failure here is not wrapped in
		// GraphServiceException.
		StructMapper responseMapper = new StructMapper();
		user.serialize(responseMapper);
		return responseMapper.getObject();
	}

	@Override
	public Struct getUser(String userId, Struct requestConfigurator) {
		if (GraphServiceUtils.isNullOrEmpty(userId)) {
			throw new GraphServiceException(RB.getString(GraphServiceClient.class, "NON_NULL_USER_ID", "getUser"));
		} else {
			try {
				RequestConfigurator requestConfiguration = new RequestConfigurator();
				ValidatorFiller.INSTANCE.fillObject(requestConfiguration, requestConfigurator, UserRequestConfiguratorConsumer.INSTANCE.getConsumerMap());
				// Reads the user with that id, applying only the select option from the
				// configurator.
				User user = graphServiceClient.users().byUserId(userId)
						.get(configurator -> configurator.queryParameters.select = requestConfiguration.getSelect());
				StructMapper responseMapper = new StructMapper();
				user.serialize(responseMapper);
				return responseMapper.getObject();
			} catch (RuntimeException ex) {
				String message = RB.getString(GraphServiceClient.class, "ERROR_RETRIEVING_USER");
				logger.error(message);
				throw new GraphServiceException(message, ex);
			}
		}
	}

	@Override
	public String createUser(Struct user) {
		// A null struct is rejected before any mapping or request is done.
		Optional.ofNullable(user).orElseThrow(() -> new GraphServiceException(RB.getString(GraphServiceClient.class, "NON_NULL_USER_VALUE", "createUser")));
		try {
			User newUser = new User();
			// The consumer map copies struct keys onto the SDK User model that is posted as the
			// new user.
			ValidatorFiller.INSTANCE.fillObject(newUser, user, UserConsumer.INSTANCE.getConsumerMap());
			User postedUser = graphServiceClient.users().post(newUser);
			// Only the id the service assigns to the created user is returned, not the full user.
			return postedUser.getId();
		} catch (RuntimeException ex) {
			String message = RB.getString(GraphServiceClient.class, "ERROR_CREATING_USER");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		}
	}

	@Override
	public void updateUser(Struct user) {
		Optional.ofNullable(user).orElseThrow(() -> new GraphServiceException(RB.getString(GraphServiceClient.class, "NON_NULL_USER_VALUE", "updateUser")));
		try {
			User newUser = new User();
			// A fresh User filled from the struct becomes the PATCH body for the signed-in user.
			ValidatorFiller.INSTANCE.fillObject(newUser, user, UserConsumer.INSTANCE.getConsumerMap());
			graphServiceClient.me().patch(newUser);
		} catch (RuntimeException ex) {
			String message = RB.getString(GraphServiceClient.class, "ERROR_UPDATING_SIGNED_IN_USER");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		}
	}

	@Override
	public void updateUser(String userId, Struct user) {
		// The id is checked before the struct, so with both missing the id error is the one
		// reported.
		if (GraphServiceUtils.isNullOrEmpty(userId)) {
			throw new GraphServiceException(RB.getString(GraphServiceClient.class, "NON_NULL_USER_ID", "updateUser"));
		}
		Optional.ofNullable(user).orElseThrow(() -> new GraphServiceException(RB.getString(GraphServiceClient.class, "NON_NULL_USER_VALUE", "updateUser")));
		try {
			User newUser = new User();
			ValidatorFiller.INSTANCE.fillObject(newUser, user, UserConsumer.INSTANCE.getConsumerMap());
			graphServiceClient.users().byUserId(userId).patch(newUser);
		} catch (RuntimeException ex) {
			String message = RB.getString(GraphServiceClient.class, "ERROR_UPDATING_USER");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		}
	}

	@Override
	public void deleteUser(String userId) {
		if (GraphServiceUtils.isNullOrEmpty(userId)) {
			throw new GraphServiceException(RB.getString(GraphServiceClient.class, "NON_NULL_USER_ID", "deleteUser"));
		}
		try {
			// Deletes the user with the given id; the call returns nothing on success.
			graphServiceClient.users().byUserId(userId).delete();
		} catch (RuntimeException ex) {
			String message = RB.getString(GraphServiceClient.class, "ERROR_DELETING_USER");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		}
	}

	@Override
	public Struct getUsersDelta() {
		try {
			// A single delta request with no options; the serialized response holds this page and
			// whatever next or delta link the service returned.
			DeltaGetResponse deltaGetResponse = graphServiceClient.users().delta().get();
			StructMapper responseMapper = new StructMapper();
			deltaGetResponse.serialize(responseMapper);
			return responseMapper.getObject();
		} catch (RuntimeException ex) {
			String message = RB.getString(GraphServiceClient.class, "ERROR_USERS_DELTA");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		}
	}

	@Override
	public Struct getUsersDelta(Struct requestConfigurator) {
		try {
			RequestConfigurator requestConfiguration = new RequestConfigurator();
			// Uses the delta-specific consumer map, so the keys accepted here can differ from
			// those accepted by listUsers.
			ValidatorFiller.INSTANCE.fillObject(requestConfiguration, requestConfigurator, UsersDeltaRequestConfiguratorConsumer.INSTANCE.getConsumerMap());
			/*
			In Client SDKs to retrieve records more than maximum page size, the client SDK supports automatic paging.
			For paging support, $skipToken can be used as a fallback for $top. The $skipToken query parameter is sent to indicate to the current response to continue
			processing responses from this point onward.
			 */
			final Integer top = requestConfiguration.getTop();
			DeltaGetResponse deltaGetResponse;
			// Either a skip token or a delta token sends the request to a raw URL.
			if (!GraphServiceUtils.isNullOrEmpty(requestConfiguration.getSkipToken())
					|| !GraphServiceUtils.isNullOrEmpty(requestConfiguration.getDeltaToken())) {
				// The true flag asks buildRawUrl for the delta form of the URL; Prefer
				// return=minimal asks Graph to send only the properties that changed.
				deltaGetResponse = graphServiceClient.users().delta()
						.withUrl(GraphServiceUtils.buildRawUrl(requestConfiguration, true))
						.get(configurator -> configurator.headers.add("Prefer", "return=minimal"));
			} else {
				// Without top, one request is sent carrying only filter and select. Any top value
				// turns on full collection, and the number itself is never sent.
				if (Objects.isNull(top)) {
					deltaGetResponse = graphServiceClient.users().delta().get(getUsersDeltaRequestConfiguration(requestConfiguration));
				} else {
					/*
					In this case all pages are processed and every record is collected.
					The delta link from the page iterator is kept in the response for the next delta call.
					 */
					List<User> users = new ArrayList<>();
					// Every page is walked and every item kept, since the callback always returns
					// true.
					final DeltaGetResponse result = graphServiceClient.users().delta().get(getUsersDeltaRequestConfiguration(requestConfiguration));
					final PageIterator<?, ?> pageIterator = GraphServiceUtils.getPageIterator(graphServiceClient, obj -> obj,
							result, DeltaGetResponse::createFromDiscriminatorValue, item -> {
								users.add((User) item);
								return true;
							});
					if (Objects.nonNull(pageIterator)) {
						pageIterator.iterate();
					}
					deltaGetResponse = new DeltaGetResponse();
					deltaGetResponse.setValue(users);
					// The delta link comes from the iterator after the last page and is stored for
					// the next delta call; when there is no iterator, the response has an empty
					// list and no delta link.
					Optional.ofNullable(pageIterator).map(PageIterator::getDeltaLink).ifPresent(deltaGetResponse::setOdataDeltaLink);
				}
			}
			StructMapper responseMapper = new StructMapper();
			deltaGetResponse.serialize(responseMapper);
			return responseMapper.getObject();
		} catch (ReflectiveOperationException ex) {
			final String message = RB.getString(GraphServiceClient.class, "ERROR_RETRIEVING_MULTIPLE_USERS");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		} catch (RuntimeException ex) {
			final String message = RB.getString(GraphServiceClient.class, "ERROR_USERS_DELTA");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		}
	}

	@Override
	public void changePassword(Struct details) {
		// Null details are rejected before any request is built.
		Optional.ofNullable(details).orElseThrow(() -> new GraphServiceException(RB.getString(GraphServiceClient.class, "NON_NULL_PASSWORD_DETAILS")));
		try {
			ChangePasswordPostRequestBody changePasswordPostRequestBody = new ChangePasswordPostRequestBody();
			// The consumer map fills the change-password request body from the struct, and that
			// body is posted for the signed-in user.
			ValidatorFiller.INSTANCE.fillObject(changePasswordPostRequestBody, details, PasswordChangeDetailsConsumer.INSTANCE.getConsumerMap());
			graphServiceClient.me().changePassword().post(changePasswordPostRequestBody);
		} catch (RuntimeException ex) {
			final String message = RB.getString(GraphServiceClient.class, "ERROR_CHANGE_PASSWORD");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		}
	}

	@Override
	public void revokeSignInSessions() {
		try {
			// Invalidates the signed-in user's sign-in sessions; nothing is returned on success.
			graphServiceClient.me().revokeSignInSessions().post();
		} catch (RuntimeException ex) {
			final String message = RB.getString(GraphServiceClient.class, "ERROR_REVOKE_SIGNED_IN_USER_SESSIONS");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		}
	}

	@Override
	public void revokeSignInSessions(String userId) {
		// A null or empty id is rejected before any request.
		if (GraphServiceUtils.isNullOrEmpty(userId)) {
			throw new GraphServiceException(RB.getString(GraphServiceClient.class, "NON_NULL_USER_ID", "revokeSignInSessions"));
		}
		try {
			graphServiceClient.users().byUserId(userId).revokeSignInSessions().post();
		} catch (RuntimeException ex) {
			final String message = RB.getString(GraphServiceClient.class, "ERROR_REVOKE_SIGN_IN_SESSIONS");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		}
	}

	@Override
	public Object getProfilePhoto() {
		try {
			// readAllBytes pulls the whole photo stream into memory before the Image is built; an
			// IOException while reading is wrapped like a service failure.
			byte[] imageBytes = graphServiceClient.me().photo().content().get().readAllBytes();
			return new Image(imageBytes);
		} catch (RuntimeException | IOException ex) {
			final String message = RB.getString(GraphServiceClient.class, "ERROR_RETRIEVE_PROFILE_PHOTO_SIGNED_IN_USER");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		}
	}

	@Override
	public Object getProfilePhoto(String userId) {
		if (GraphServiceUtils.isNullOrEmpty(userId)) {
			throw new GraphServiceException(RB.getString(GraphServiceClient.class, "NON_NULL_USER_ID", "getProfilePhoto"));
		} else {
			try {
				// Same as the signed-in variant, but for the user with the given id.
				byte[] imageBytes = graphServiceClient.users().byUserId(userId).photo().content().get().readAllBytes();
				return new Image(imageBytes);
			} catch (RuntimeException | IOException ex) {
				final String message = RB.getString(GraphServiceClient.class, "ERROR_RETRIEVE_PROFILE_PHOTO");
				logger.error(message);
				throw new GraphServiceException(message, ex);
			}
		}
	}

	@Override
	public void updateProfilePhoto(Object image) {
		// Any value that is not an Image, null included, is logged and raised as
		// IllegalArgumentException with no request sent.
		if (image instanceof Image) {
			try {
				// try-with-resources closes the byte stream after the PUT. An IOException from
				// reading or closing gets the illegal-image message, while SDK runtime failures
				// get the upload message.
				try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(((Image) image).getImageBytes(null))) {
					graphServiceClient.me().photo().content().put(byteArrayInputStream);
				}
			} catch (IOException ex) {
				final String message = RB.getString(GraphServiceClient.class, "ILLEGAL_IMAGE");
				logger.error(message);
				throw new GraphServiceException(message, ex);
			} catch (RuntimeException ex) {
				final String message = RB.getString(GraphServiceClient.class, "ERROR_UPLOAD_SIGNED_IN_USER_PHOTO");
				logger.error(message);
				throw new GraphServiceException(message, ex);
			}
		} else {
			final String message = RB.getString(GraphServiceClient.class, "INVALID_ARGUMENT_FOR_IMAGE");
			logger.error(message);
			throw new IllegalArgumentException(message);
		}
	}

	@Override
	public void updateProfilePhoto(String userId, Object image) {
		// The id is checked before the image type, so a bad id is reported even when the image is
		// also invalid.
		if (GraphServiceUtils.isNullOrEmpty(userId)) {
			throw new GraphServiceException(RB.getString(GraphServiceClient.class, "NON_NULL_USER_ID", "updateProfilePhoto"));
		} else {
			if (image instanceof Image) {
				try {
					try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(((Image) image).getImageBytes(null))) {
						// Uploads the image bytes as the photo content of the user with the given
						// id.
						graphServiceClient.users().byUserId(userId).photo().content().put(byteArrayInputStream);
					}
				} catch (IOException ex) {
					final String message = RB.getString(GraphServiceClient.class, "ILLEGAL_IMAGE");
					logger.error(message);
					throw new GraphServiceException(message, ex);
				} catch (RuntimeException ex) {
					final String message = RB.getString(GraphServiceClient.class, "ERROR_UPLOAD_PHOTO");
					logger.error(message);
					throw new GraphServiceException(message, ex);
				}
			} else {
				final String message = RB.getString(GraphServiceClient.class, "INVALID_ARGUMENT_FOR_IMAGE");
				logger.error(message);
				throw new IllegalArgumentException(message);
			}
		}
	}

	@Override
	public void deleteProfilePhoto() {
		try {
			// Removes the signed-in user's photo; nothing is returned on success.
			graphServiceClient.me().photo().delete();
		} catch (RuntimeException ex) {
			final String message = RB.getString(GraphServiceClient.class, "ERROR_DELETE_PROFILE_PHOTO_SIGNED_IN_USER");
			logger.error(message);
			throw new GraphServiceException(message, ex);
		}
	}

	@Override
	public void deleteProfilePhoto(String userId) {
		if (GraphServiceUtils.isNullOrEmpty(userId)) {
			// Unlike the other id checks, a missing id here raises IllegalArgumentException rather
			// than GraphServiceException.
			throw new IllegalArgumentException(RB.getString(GraphServiceClient.class, "NON_NULL_USER_ID", "deleteProfilePhoto"));
		} else {
			try {
				graphServiceClient.users().byUserId(userId).photo().delete();
			} catch (RuntimeException ex) {
				final String message = RB.getString(GraphServiceClient.class, "ERROR_DELETE_PROFILE_PHOTO");
				logger.error(message);
				throw new GraphServiceException(message, ex);
			}
		}
	}

	/**
	 * Builds the per-request setup for user listing. Options that are null are left unset, while
	 * count=true and the eventual-consistency header are always added, since Graph needs that
	 * header for $count and $search.
	 */
	private Consumer<UsersRequestBuilder.GetRequestConfiguration> getUsersListRequestConfiguration(RequestConfigurator requestConfigurator) {
		return configurator -> {
			Optional.ofNullable(requestConfigurator.getFilter()).ifPresent(value -> configurator.queryParameters.filter = value);
			Optional.ofNullable(requestConfigurator.getOrderBy()).ifPresent(value -> configurator.queryParameters.orderby = value);
			// The search value is wrapped in double quotes, so displayName:John is sent as
			// "displayName:John", the quoted form that Graph's $search expects.
			Optional.ofNullable(requestConfigurator.getSearch()).ifPresent(value -> configurator.queryParameters.search = "\"" + value + "\"");
			Optional.ofNullable(requestConfigurator.getSelect()).ifPresent(value -> configurator.queryParameters.select = value);
			Optional.ofNullable(requestConfigurator.getTop()).ifPresent(value -> configurator.queryParameters.top = value);
			configurator.queryParameters.count = true;
			configurator.headers.add("consistencyLevel", "eventual");
		};
	}

	/**
	 * Only filter and select reach the delta request; order, search and top in the configurator
	 * are not sent.
	 */
	private Consumer<DeltaRequestBuilder.GetRequestConfiguration> getUsersDeltaRequestConfiguration(RequestConfigurator requestConfigurator) {
		return configurator -> {
			Optional.ofNullable(requestConfigurator.getFilter()).ifPresent(value -> configurator.queryParameters.filter = value);
			Optional.ofNullable(requestConfigurator.getSelect()).ifPresent(value -> configurator.queryParameters.select = value);
		};
	}

}
