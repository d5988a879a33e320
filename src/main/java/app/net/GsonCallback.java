/*
 * Turns a successful OkHttp response body into an object of the type the subclass names, then
 * passes it to onSuccess. A non-2xx response or any parsing failure goes to onFailure instead. The
 * constructor reads the target type from the subclass's type argument. Each response builds a Gson
 * whose number adapters accept quoted numbers and empty strings.
 */
package app.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

abstract class GsonCallback<T> implements Callback {

	enum NumberType {
		INT, LONG, FLOAT, DOUBLE
	}

	class NumberAdapter extends TypeAdapter<Number> {

		NumberType numberType;

		public NumberAdapter(NumberType numberType) {
			super();
			this.numberType = numberType;
		}

		@Override
		public Number read(JsonReader in) {
			return parseNumber(in, numberType);
		}

		@Override
		public void write(JsonWriter out, Number value) throws IOException {
			out.value(value);
		}

	}

	/**
	 * Target type for fromJson; a subclass may replace it before onResponse runs.
	 */
	Type responseType;

	public GsonCallback() {
		responseType = TypeUtils.getSuperTypeArgument(getClass());
	}

	/**
	 * Reads the token as a string, so both 12 and "12" parse. An empty string, a JSON null or text
	 * that doesn't parse all give null; for example, "1.5" read as INT fails Integer.parseInt and
	 * yields null.
	 */
	private Number parseNumber(JsonReader reader, NumberType numberType) {
		try {
			Number number = null;
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
			} else {
				String nstr = reader.nextString();
				if ("".equals(nstr)) {
					return null;
				}
				switch (numberType) {
				case LONG:
					number = Long.parseLong(nstr);
					break;
				case FLOAT:
					number = Float.parseFloat(nstr);
					break;
				case DOUBLE:
					number = Double.parseDouble(nstr);
					break;
				default:
					number = Integer.parseInt(nstr);
				}
			}
			return number;
		} catch (Exception e) {
			return null;
		}
	}

	abstract public void onSuccess(T t);

	@Override
	public void onResponse(Call call, Response response) {
		if (response.isSuccessful()) {

			ResponseBody responseBody = response.body();

			try {
				// string() reads the whole body and closes it. A missing body becomes the empty
				// string, which Gson turns into a null bean.
				String responseStr = responseBody == null ? "" : responseBody.string();

				Gson gson = new GsonBuilder().registerTypeAdapter(long.class, new NumberAdapter(NumberType.LONG))
						.registerTypeAdapter(Long.class, new NumberAdapter(NumberType.LONG))
						.registerTypeAdapter(float.class, new NumberAdapter(NumberType.FLOAT))
						.registerTypeAdapter(Float.class, new NumberAdapter(NumberType.FLOAT))
						.registerTypeAdapter(double.class, new NumberAdapter(NumberType.DOUBLE))
						.registerTypeAdapter(Double.class, new NumberAdapter(NumberType.DOUBLE))
						.registerTypeAdapter(int.class, new NumberAdapter(NumberType.INT))
						.registerTypeAdapter(Integer.class, new NumberAdapter(NumberType.INT)).create();

				T bean = gson.fromJson(responseStr, responseType);
				// An exception thrown by onSuccess also lands in the catch below and is reported
				// as a conversion failure.
				onSuccess(bean);

			} catch (Exception e) {
				e.printStackTrace();
				onFailure(call, new IOException("Json转换失败"));
			}

		} else {
			response.close();
			onFailure(call, new IOException("网络开小差了，请检查网络！"));
		}

	}

}
